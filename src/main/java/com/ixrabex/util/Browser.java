/*
 * Opens a URL in the desktop's browser by running an external command. When the class loads,
 * createDefaultCommands chooses command templates from os.name and, on Unix-like systems, probes
 * for known browsers with which. openURL percent-encodes the URL, fills it into each template in
 * turn and runs them until one exits with 0. If no template exists, Mac systems fall back to
 * reflective calls into NSWorkspace and then MRJFileUtils. On Windows, HTML and file targets are
 * handed over through a temporary .url shortcut file.
 */
package com.ixrabex.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Vector;

/*
 * Browser is a class which tries to launch a users default browser automatically.
 */
public class Browser {
    /**
     * Command templates with a {0} slot for the URL, tried in order; this is null when nothing was
     * found, and is filled once when the class loads.
     */
    private static String[] exec = null;

    static {
        // Loading the class runs several which processes on non-Windows systems and waits for each
        // to finish.
        exec = createDefaultCommands();
    }

    /**
     * Returns true when a command exits with 0, when the Mac reflection path completes, or when a
     * started process has not yet ended; otherwise it returns false.
     */
    public static boolean openURL(String url) {
        // With no command templates, only Mac systems have a fallback; every other system gives up
        // at once.
        if (exec == null || exec.length == 0) {
            if (!System.getProperty("os.name").startsWith("Mac")) {
                return false;
            }
            try {
                Class clz;
                Class proxyClz;
                // When the NSWorkspace class file sits in that system folder, a class loader
                // rooted at /System/Library/Java loads it; otherwise it is looked up on the normal
                // class path.
                if (new File("/System/Library/Java/com/apple/cocoa/application/NSWorkspace.class").exists()) {
                    clz = Class.forName("com.apple.cocoa.application.NSWorkspace", true, new URLClassLoader(new URL[]{new File("/System/Library/Java").toURL()}));
                } else {
                    clz = Class.forName("com.apple.cocoa.application.NSWorkspace");
                }
                Object workspace = clz.getMethod("sharedWorkspace").invoke(null);
                boolean success = ((Boolean) clz.getMethod("openURL", new Class[]{Class.forName("java.net.URL")}).invoke(workspace, new Object[]{new URL(url)})).booleanValue();
                // A false return from NSWorkspace.openURL triggers a second attempt through
                // MRJFileUtils, and any reflection failure lands in the catch below.
                if (!success) {
                    proxyClz = Class.forName("com.apple.mrj.MRJFileUtils");
                    proxyClz.getMethod("openURL", new Class[]{Class.forName("java.lang.String")}).invoke(null, new Object[]{url});
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        try {
            // The URL is only parsed here, so malformed input returns false before any process is
            // started.
            new URL(url);
        } catch (Exception exp) {
            return false;
        }
        StringBuffer buf = new StringBuffer(url.length());
        for (int i = 0; i < url.length(); i++) {
            char ch = url.charAt(i);
            // Letters, digits and a few URL punctuation marks pass through unchanged; every other
            // character becomes %xx. Because quote and brace characters are encoded, MessageFormat
            // below sees no quoting or extra placeholders in the URL.
            if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) || ((ch >= '0') && (ch <= '9'))
                    || (ch == '.') || (ch == ':') || (ch == '&') || (ch == '@') || (ch == '/')
                    || (ch == '?') || (ch == '%') || (ch == '+') || (ch == '=') || (ch == '#')
                    || (ch == '-') || (ch == '\\')) {
                buf.append(ch);
            } else {
                // Only the low 8 bits are kept. A space (0x20) becomes %20, and a tab (0x09)
                // becomes %09 through the zero-padded branch.
                char ech = (char) (ch & 0xFF);
                if (ech < 16) {
                    buf.append("%0" + Integer.toHexString(ech));
                } else {
                    buf.append("%" + Integer.toHexString(ech));
                }
            }
        }
        url = buf.toString();
        String[] args = new String[]{url};
        boolean success = false;
        try {
            int ii = 0;
            while (ii < exec.length && !success) {
                String browserCommand = MessageFormat.format(exec[ii], (Object[]) args);
                Vector vectorTokens = new Vector();
                String nextToken;
                // BrowserCommandLexer splits the filled-in template into the argument array passed
                // to exec.
                BrowserCommandLexer lexer = new BrowserCommandLexer(new StringReader(browserCommand));
                while ((nextToken = lexer.getNextToken()) != null) {
                    vectorTokens.add(nextToken);
                }
                String[] cmdArray = (String[]) vectorTokens.toArray(new String[vectorTokens.size()]);
                boolean htmlShortcut = false;
                // For the Windows rundll32 template, a non-file target ending in htm or html, or
                // any file: target, is routed through a shortcut file.
                if (cmdArray[0].equals("rundll32") && cmdArray[1].equals("url.dll,FileProtocolHandler")) {
                    if (!cmdArray[2].startsWith("file:/")) {
                        if (cmdArray[2].toLowerCase().endsWith("html") || cmdArray[2].toLowerCase().endsWith("htm")) {
                            htmlShortcut = true;
                        }
                    } else {
                        if (cmdArray[2].charAt(6) != '/') {
                            cmdArray[2] = "file://" + cmdArray[2].substring(6);
                        }
                        if (cmdArray[2].charAt(7) != '/') {
                            cmdArray[2] = "file:///" + cmdArray[2].substring(7);
                        }
                        htmlShortcut = true;
                    }
                }
                String filename;
                // The shortcut holds the target in an [InternetShortcut] section, and the
                // shortcut's canonical path replaces the target as the third argument; the file is
                // removed when the JVM exits.
                if (htmlShortcut) {
                    // Hand the target to Windows through a temporary internet shortcut file
                    File tmpFile = File.createTempFile("OpenInBrowser", ".url");
                    tmpFile = tmpFile.getCanonicalFile();
                    tmpFile.deleteOnExit();
                    PrintWriter fw = new PrintWriter(new FileWriter(tmpFile));
                    fw.println("[InternetShortcut]");
                    fw.println("URL=" + cmdArray[2]);
                    fw.close();
                    filename = tmpFile.getCanonicalPath();
                    cmdArray[2] = filename;
                }
                // A mailto: third argument makes the second argument the mail handler name instead
                // of the file handler.
                if (cmdArray.length > 2 && cmdArray[2].startsWith("mailto:")) {
                    cmdArray[1] = "url.dll,MailToProtocolHandler";
                }
                // exitValue does not wait; it throws IllegalThreadStateException while the process
                // is still running, which is caught below and treated as success.
                success = Runtime.getRuntime().exec(cmdArray).exitValue() == 0;
                ii++;
            }
        } catch (IOException exp2) {
            return false;
        } catch (IllegalThreadStateException exp3) {
            return true;
        }
        if (!success) {
            return false;
        } else {
            return true;
        }
    }

    private static String[] createDefaultCommands() {
        String[] browsers;
        // Windows gets the single rundll32 template, and Mac gets "open {0}" if which finds open.
        // Other systems get an entry for each browser that which finds.
        if (System.getProperty("os.name").startsWith("Windows")) {
            browsers = new String[]{"rundll32 url.dll,FileProtocolHandler {0}"};
        } else if (System.getProperty("os.name").startsWith("Mac")) {
            Vector commandsVector = new Vector<String>();
            try {
                int avail = Runtime.getRuntime().exec("which open").waitFor();
                if (avail == 0) {
                    commandsVector.add("open {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            if (commandsVector.size() == 0) {
                browsers = null;
            } else {
                browsers = (String[]) commandsVector.toArray(new String[]{});
            }
        } else {
            Vector commandsVector = new Vector<String>();
            try {
                int avail = Runtime.getRuntime().exec("which firebird").waitFor();
                if (avail == 0) {
                    // For browsers that take it, the -remote openURL form is listed before the
                    // plain launch, so a running instance is tried first.
                    commandsVector.add("firebird -remote openURL({0})");
                    commandsVector.add("firebird {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which mozilla").waitFor();
                if (avail == 0) {
                    commandsVector.add("mozilla -remote openURL({0})");
                    commandsVector.add("mozilla {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which opera").waitFor();
                if (avail == 0) {
                    commandsVector.add("opera -remote openURL({0})");
                    commandsVector.add("opera {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which galeon").waitFor();
                if (avail == 0) {
                    commandsVector.add("galeon {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which konqueror").waitFor();
                if (avail == 0) {
                    commandsVector.add("konqueror {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which netscape").waitFor();
                if (avail == 0) {
                    commandsVector.add("netscape -remote openURL({0})");
                    commandsVector.add("netscape {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            try {
                int avail = Runtime.getRuntime().exec("which xterm").waitFor();
                // lynx runs inside xterm, so this entry is added only when which finds both
                // programs.
                if (avail == 0 && Runtime.getRuntime().exec("which lynx").waitFor() == 0) {
                    commandsVector.add("xterm -e lynx {0}");
                }
            } catch (IOException exp) {

            } catch (InterruptedException e) {

            }
            // An empty list becomes null, which sends openURL to its Mac-only fallback.
            if (commandsVector.size() == 0) {
                browsers = null;
            } else {
                browsers = (String[]) commandsVector.toArray(new String[]{});
            }
        }
        return browsers;
    }
}
