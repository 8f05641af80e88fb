/*
 * Holds one notification address and a bit set of delivery options, which defaults to HTML only.
 * Equality ignores case, and the hash lowercases with Locale.ROOT, so addresses differing only in
 * case are equal and hash alike.
 */
package com.ixrabex.ebk.schedule;

import java.util.Locale;

public final class ScheduleEmail
{
	static final int HTML_FORMAT = 1;
	static final int ERRORS_ONLY = 2;

	/**
	 * Bit field of HTML_FORMAT (1) and ERRORS_ONLY (2). A value of 3 means both are on.
	 */
	int options;

	private String email;

	ScheduleEmail(String email)
	{
		this(email, HTML_FORMAT);
	}

	ScheduleEmail(String email, int options)
	{
		this.email = email;
		this.options = options;
	}

	public String getEmail()
	{
		return email;
	}

	public void setHTMLFormat(boolean b)
	{
		setOption(HTML_FORMAT, b);
	}

	public void setErrorsOnly(boolean b)
	{
		setOption(ERRORS_ONLY, b);
	}

	public boolean isHTMLFormat()
	{
		return hasOption(HTML_FORMAT);
	}

	public boolean isErrorsOnly()
	{
		return hasOption(ERRORS_ONLY);
	}

	public String toString()
	{
		return email;
	}

	public int hashCode()
	{
		return email.toLowerCase(Locale.ROOT).hashCode();
	}

	public boolean equals(Object o)
	{
		return (o != null && o instanceof ScheduleEmail && email.equalsIgnoreCase(((ScheduleEmail)o).email));
	}

	private void setOption(int option, boolean value)
	{
		if (value)
		{
			options |= option;
		}
		else
		{
			options &= ~option;
		}
	}

	private boolean hasOption(int option)
	{
		// The option > 0 guard matters because a zero option would always match.
		return (option > 0 && (options & option) == option);
	}
}
