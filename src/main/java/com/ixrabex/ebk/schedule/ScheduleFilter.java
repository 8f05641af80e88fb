/*
 * Pairs a directory with a filter string and flag bits that mark the filter as exclude and/or
 * inherit. toString joins the three parts with '|' and also supplies the hash code.
 */
package com.ixrabex.ebk.schedule;

import java.io.File;

public final class ScheduleFilter
{
  /**
   * The two flags are separate bits and can be combined: flags 3 means exclude and inherit.
   */
  public static final int FILTER_FLAG_EXCLUDE = 0x1;
  public static final int FILTER_FLAG_INHERIT = 0x2;

  private File dir;
  public String filters;
  public int flags;

  public ScheduleFilter(File dir, String filters, int flags)
  {
    this.dir = dir;
    this.filters = filters;
    this.flags = flags;
  }

  public ScheduleFilter(String dir, String filters, int flags)
  {
    this(new File(dir), filters, flags);
  }

  public File getDir()
  {
    return dir;
  }

  public boolean isExclude()
  {
    return ((flags & FILTER_FLAG_EXCLUDE) != 0);
  }

  public boolean isInherit()
  {
    return ((flags & FILTER_FLAG_INHERIT) != 0);
  }

  public String getFilters()
  {
    return filters;
  }

  public void setFilters(String filters)
  {
    this.filters = filters;
  }

  /**
   * For dir "C:\data", flags 1 and filters "*.tmp" this gives "C:\data|1|*.tmp".
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(dir.toString());
    buf.append('|').append(flags);
    buf.append('|');

    return buf.append(filters).toString();
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

  public boolean equals(Object o)
  {
    // The directories must be equal and the flags identical, but the filter strings are compared
    // ignoring case.
    return (o != null && o instanceof ScheduleFilter && dir.equals(((ScheduleFilter)o).dir) && filters.equalsIgnoreCase(((ScheduleFilter)o).filters) && flags == ((ScheduleFilter)o).flags);
  }
}
