/*
 * Holds an email address with two option bits packed into one int: HTML_FORMAT is 1 and
 * ERRORS_ONLY is 2. The single-argument constructor starts with HTML on and errors-only off.
 * Addresses compare without regard to case.
 */
package com.ixrabex.ebk.schedule;

public final class ScheduleEmail{
    
    static final int HTML_FORMAT    = 1;
    static final int ERRORS_ONLY    = HTML_FORMAT << 1;
    
    /**
     * The field is package-visible, so other classes in this package can read or store the raw
     * bits directly.
     */
    int options;
    private String email;
    
    ScheduleEmail(final String email){
        this(email, HTML_FORMAT);
    }
    
    ScheduleEmail(final String email, final int options){
        this.email = email;
        this.options = options;
    }
    
    public String getEmail(){
        return email;
    }
    
    public void setHTMLFormat(final boolean b){
        setOption(HTML_FORMAT, b);
    }
    
    public void setErrorsOnly(final boolean b){
        setOption(ERRORS_ONLY, b);
    }
    
    public boolean isHTMLFormat(){
        return hasOption(HTML_FORMAT);
    }
    
    public boolean isErrorsOnly(){
        return hasOption(ERRORS_ONLY);
    }
    
    public String toString(){
        return email;
    }
    
    public int hashCode(){
        return email.hashCode();
    }
    
    public boolean equals(final Object o){
        if(o != null && o instanceof ScheduleEmail)
            return email.equalsIgnoreCase(((ScheduleEmail)o).email);
        return false;
    }
    
    /**
     * Sets or clears one bit; with options 3 and ERRORS_ONLY turned off, 3 & ~2 gives 1.
     */
    private void setOption(final int option, final boolean on){
        if(on)
            options |= option;
        else
            options &= (~option);
    }
    
    /**
     * The option > 0 check means zero or a negative mask is never reported as set.
     */
    private boolean hasOption(final int option){
        return (option > 0 && ((options & option) == option));
    }
}
