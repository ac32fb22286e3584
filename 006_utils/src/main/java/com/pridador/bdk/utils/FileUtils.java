/*
 * Reads and writes whole text files by path. Encoding.DEFAULT maps to the platform charset, and
 * any other Encoding is looked up by its toString name. Reading joins the lines with "; ", and
 * writing replaces the file's content with a list of lines, keeping the old lines first when
 * asked.
 */
package com.pridador.bdk.utils;

import com.pridador.bdk.utils.definitions.Encoding;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtils {
    public static String readFile(String filePath) throws IOException {
        return readFile(filePath, Encoding.UTF8);
    }

    private static Charset getCharset(Encoding encoding) {
        Charset charset = Charset.defaultCharset();
        if (encoding != Encoding.DEFAULT) {
            charset = Charset.forName(encoding.toString());
        }
        return charset;
    }

    public static String readFile(String filePath, Encoding encoding) throws IOException {
        Charset charset = getCharset(encoding);
        try (Stream<String> stream = Files.lines(Paths.get(filePath), charset)) {
            // Line terminators are dropped, so a file holding "a\nb" reads back as "a; b".
            return stream.collect(Collectors.joining("; "));
        }
    }

    public static void writeFile(String filePath, String content) throws IOException {
        writeFile(filePath, content, Encoding.DEFAULT);
    }

    public static void writeFile(String filePath, String content, Encoding encoding) throws IOException {
        writeFile(filePath, content, false, encoding);
    }

    public static void writeFile(String filePath, String content, boolean append, Encoding encoding) throws IOException {
        List<String> lines = null;
        Path path = Paths.get(filePath);
        Charset charset = getCharset(encoding);
        // Append works by reading all existing lines and rewriting the whole file with content
        // added as one more line. Without append, or when the file is absent, the file ends up
        // holding only content.
        if (append && Files.exists(path)) {
            lines = Files.readAllLines(path, charset);
        }
        if (lines == null) {
            lines = new ArrayList<>();
        }
        lines.add(content);
        Files.write(path, lines, charset);
    }
}
