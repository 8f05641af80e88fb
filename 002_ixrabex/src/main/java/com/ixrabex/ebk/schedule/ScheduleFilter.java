/*
 * Pairs a directory with a filter string and flag bits, where exclude is 1 and inherit is 2.
 * toString joins the directory, flags and filters with "|", and hashCode is taken from that
 * string. The flags and filters fields are public and can be changed after construction.
 */
package com.ixrabex.ebk.schedule;

import java.io.File;

public final class ScheduleFilter{
    
    public static final int FILTER_FLAG_EXCLUDE = 1;
    public static final int FILTER_FLAG_INHERIT = FILTER_FLAG_EXCLUDE << 1;

    private File dir;
    public int flags;
    public String filters;
    
    public ScheduleFilter(final File dir, final String filters, final int flags){
        this.dir = dir;
        this.filters = filters;
        this.flags = flags;
    }
    
    public ScheduleFilter(final String dir, final String filters, final int flags){
        this(new File(dir), filters, flags);
    }
    
    public File getDir(){return dir;}
    public boolean isExclude(){return (flags & FILTER_FLAG_EXCLUDE) != 0;}
    public boolean isInherit(){return (flags & FILTER_FLAG_INHERIT) != 0;}
    public String getFilters(){return filters;}
    public void setFilters(final String s){filters = s;}
    
    /**
     * For the directory "/data", flags 3 and filters "*.tmp", this gives "/data|3|*.tmp".
     */
    public String toString(){
        return new StringBuffer(dir.toString()).append("|").append(flags).append("|").append(filters).toString();
    }
    
    public int hashCode(){
        return toString().hashCode();
    }
    
    /**
     * The directories and flags must match exactly, while the filter strings are compared without
     * regard to case.
     */
    public boolean equals(final Object obj){
        if(obj != null && obj instanceof ScheduleFilter)
            return (dir.equals(((ScheduleFilter)obj).dir) && filters.equalsIgnoreCase(((ScheduleFilter)obj).filters) && flags == ((ScheduleFilter)obj).flags);
        return false;
    }
}
