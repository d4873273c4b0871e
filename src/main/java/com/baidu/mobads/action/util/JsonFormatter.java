/*
 * Pretty-prints JSON text without parsing it, in one pass over the characters. It adds a newline
 * and tab indentation after each opening brace, opening bracket and comma, and before each closing
 * brace or bracket, unless the character lies inside a quoted string. Whitespace in the input is
 * copied unchanged, and the input is not validated.
 */
package com.baidu.mobads.action.util;

public class JsonFormatter
{
    // 缩进.
    private static final String indent = "\t";

    // 格式化key-value
    public static String formatJson(String json)
    {
        // Null or empty input, and any exception while formatting, give an empty string.
        String result = "";
        try {
            if (null == json || "".equals(json)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            char last = '\0';
            char current = '\0';
            // 缩进层数.
            int indentation = 0;
            // 是否处于双引号间的变量.
            boolean isInQuotationMarks = false;
            // 依次循环，遍历json的每个字符.
            for (int i = 0; i < json.length(); i++) {
                // An escaped backslash escapes nothing after it, so a quote after "a\\" closes
                // the string.
                last = (last == '\\' && current == '\\') ? '\0' : current;
                current = json.charAt(i);

                switch (current) {
                    case '"':
                        // A quote that follows a single backslash, as in a\"b, stays inside the
                        // string and does not toggle the flag.
                        if (last != '\\') {
                            isInQuotationMarks = !isInQuotationMarks;
                        }
                        sb.append(current);
                        break;
                    case '{':
                    case '[':
                        // 开始缩进.
                        sb.append(current);
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            indentation++;
                            appendIndentation(sb, indentation);
                        }
                        break;
                    case ',':
                        // 换行，保持当前缩进.
                        sb.append(current);
                        if (last != '\\' && !isInQuotationMarks) {
                            sb.append('\n');
                            appendIndentation(sb, indentation);
                        }
                        break;
                    case '}':
                    case ']':
                        // 换行，并减少缩进.
                        if (!isInQuotationMarks) {
                            sb.append('\n');
                            // Example: {"a":1} becomes an opening brace, newline, tab, "a":1,
                            // newline, closing brace. With more closers than openers the level
                            // goes negative, and appendIndentation then writes no tabs.
                            indentation--;
                            appendIndentation(sb, indentation);
                        }
                        sb.append(current);
                        break;
                    default:
                        sb.append(current);
                        break;
                }
            }
            result = sb.toString();
        } catch(Exception e) {
        }
        return result;
    }

    /**
     * Appends one tab per level. A level of zero or less appends nothing.
     */
    private static void appendIndentation(StringBuilder sb, int indentation)
    {
        try {
            for (int i = 0; i < indentation; i++) {
                sb.append(indent);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
