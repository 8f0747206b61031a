/*
 * Parses INI-style text into default properties and per-section properties. load streams
 * characters through a small state machine (normal, comment, escape, escaped CR-LF) whose state
 * carries across 4096-char reads. Key-value pairs before any [section] header go to setProperty,
 * and later ones go to setSectionProperty for the current section. getSectionProperty reads a
 * section's value back.
 */
package alnezo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IniConfig {
    private Properties defaultProperties = new Properties();
    private Map<String, Properties> sectionProperties = new HashMap<String, Properties>();

    public void load(InputStream inputStream)
            throws IOException {
        // Decodes as UTF-8; load never closes the stream, so the caller owns it.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

        char[] buffer = new char[4096];
        int readSize = br.read(buffer, 0, 4096);

        ParseState state = ParseState.NORMAL;

        StringBuilder sb = new StringBuilder();
        String key = null;

        String section = null;
        char ch;
        boolean field = false;
        // read returns -1 at end of input; parse state, buffer and key carry across chunks, so a
        // token split between two reads is still joined.
        while (readSize >= 0) {
            for (int i = 0; i < readSize; i++) {
                ch = buffer[i];
                if (state == ParseState.COMMENT) {
                    if (ch == '\r' || ch == '\n')
                        state = ParseState.NORMAL;
                    else
                        continue;
                }
                // A backslash makes the next character literal, so a backslash before '=' keeps
                // the '=' in the text instead of splitting key from value; an escaped CR waits for
                // the following LF so both line-break characters stay in the value and the pair
                // continues.
                if (state == ParseState.ESCAPE) {
                    sb.append(ch);
                    if (ch == '\r')
                        state = ParseState.ESC_CRNL;
                    else {
                        state = ParseState.NORMAL;
                    }
                } else if (ch != '\n' && ch != '\r') {
                    switch (ch) {
                        case '=':
                        case ':':
                            // Only the first '=' or ':' on a line splits; later ones stay in the
                            // value, so url=a:b gives key url and value a:b.
                            if (key == null) {
                                key = sb.toString().trim();
                                sb = new StringBuilder();
                            } else {
                                sb.append(ch);
                            }
                            break;
                        case '[':
                            field = true;
                            sb = new StringBuilder();
                            break;
                        case ']':
                            if (!field) {
                                sb.append(ch);
                            } else {
                                section = sb.toString().trim();
                                sb = new StringBuilder();
                                // A header starts an empty map; a repeated header replaces the
                                // earlier map for that name, dropping keys read under it before.
                                sectionProperties.put(section, new Properties());
                                field = false;
                            }
                            break;
                        // The marker does not end the pair: a=1 ;x keeps a=1 and skips the rest up
                        // to the line break.
                        case '#':
                        case ';':
                            state = ParseState.COMMENT;
                            break;
                        case '\\':
                            state = ParseState.ESCAPE;
                            break;
                        default:
                            sb.append(ch);
                    }
                } else if ((state == ParseState.ESC_CRNL) && (ch == '\n')) {
                    sb.append(ch);
                    state = ParseState.NORMAL;
                } else {
                    // Line end: [db] followed by host = x stores host=x in section db. A line
                    // without a separator, or a separator with nothing after it, stores nothing;
                    // the key resets either way.
                    if (sb.length() > 0) {
                        String value = sb.toString().trim();

                        sb = new StringBuilder();
                        if (key != null)
                            if (section == null) {
                                setProperty(key, value);
                            } else {
                                setSectionProperty(section, key, value);
                            }
                    }
                    key = null;
                }
            }
            readSize = br.read(buffer, 0, 4096);
        }

        // Flushes a last pair that has no line break after it.
        if (sb.length() > 0) {
            String value = sb.toString().trim();
            if (key != null)
                if (section == null) {
                    setProperty(key, value);
                } else {
                    setSectionProperty(section, key, value);
                }
        }
    }

    public void setProperty(String key, String value) {
        defaultProperties.setProperty(key, value);
    }

    public void setSectionProperty(String section, String key, String value) {
        Properties pro = sectionProperties.get(section);
        if (pro == null) {
            pro = new Properties();
            sectionProperties.put(section, pro);
        }
        pro.setProperty(key, value);
    }

    /**
     * Returns null when the section was never seen or has no such key.
     */
    public String getSectionProperty(String section, String key) {
        Properties pro = sectionProperties.get(section);
        if (pro == null) {
            return null;
        }
        return pro.getProperty(key);
    }

}
