/*
 * Builds a small tree in a temporary folder, runs StatisticsCodeRowCount.read on it and then show,
 * and captures what show prints: one count, tab, path line per counted file, with the total last.
 */
package com.garrato.refuel.android.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsCodeRowCountTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Counts every line of each .java file below "kaka\oil", skips .svn and other files, and prints the total. */
    @Test
    public void countsJavaLinesKeyedFromKakaOil() throws IOException {
        // The backslash stays inside one folder name where "/" separates paths, as the expected
        // "/" in the printed paths assumes.
        File root = tmp.newFolder("kaka\\oil");
        write(new File(root, "A.java"), "class A {\n}\n");
        // Blank and comment lines count: 4 here, so 2 + 4 + 0 gives the expected 6.
        write(new File(root, "app/B.java"), "class B {\n\n    // note\n}\n");
        write(new File(root, "app/Empty.java"), "");
        write(new File(root, "app/notes.txt"), "x\n");
        write(new File(root, "app/.svn/C.java"), "x\ny\n");
        write(new File(tmp.getRoot(), "Outside.java"), "x\n"); // no "kaka\oil" in its path: left out
        // System.out is swapped for a buffer and restored in finally, even if read or show throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            StatisticsCodeRowCount.read(tmp.getRoot().getPath());
            StatisticsCodeRowCount.show();
        } finally {
            System.setOut(old);
        }
        String[] lines = new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n");
        assertEquals("总行数6", lines[lines.length - 1]);
        // Compared as sets since the order files are visited in isn't fixed.
        assertEquals(new HashSet<>(Arrays.asList("2\tkaka\\oil/A.java", "4\tkaka\\oil/app/B.java",
                "0\tkaka\\oil/app/Empty.java", "总行数6")), new HashSet<>(Arrays.asList(lines)));
    }
}
