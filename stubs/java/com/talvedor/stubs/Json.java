// Tiny JSON reader/writer for the stub server (org.json exists only under Robolectric). Objects are LinkedHashMaps,
// arrays Lists, numbers Long or Double.
package com.talvedor.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        j.ws();
        if (j.i != text.length()) throw j.err();
        return v;
    }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at offset " + i); }

    private char next() { ws(); if (i >= s.length()) throw err(); return s.charAt(i++); }

    private Object value() {
        char c = next();
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            ws();
            if (s.startsWith(c == '{' ? "}" : "]", i)) { i++; return c == '{' ? m : l; }
            char e;
            do {
                if (c == '[') { l.add(value()); continue; }
                String k = str();
                if (next() != ':') throw err();
                m.put(k, value());
            } while ((e = next()) == ',');
            if (e != (c == '{' ? '}' : ']')) throw err();
            return c == '{' ? m : l;
        }
        i--;
        if (c == '"') return str();
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        }
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        if (n.isEmpty()) throw err();
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String str() {
        if (next() != '"') throw err();
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
            // An unknown escape such as \x keeps the character after the backslash instead of
            // failing, as standard JSON requires.
            if (c != '\\') continue;
            c = s.charAt(i++);
            if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
            else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
        }
        return b.toString();
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map<?, ?> m) {
            b.append('{');
            m.forEach((k, x) -> { if (b.charAt(b.length() - 1) != '{') b.append(','); quote(b, k.toString()); b.append(':'); write(b, x); });
            b.append('}');
        } else if (v instanceof List<?> l) {
            b.append('[');
            l.forEach(x -> { if (b.charAt(b.length() - 1) != '[') b.append(','); write(b, x); });
            b.append(']');
        } else if (v instanceof String str) {
            quote(b, str);
        } else {
            b.append(v);
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
