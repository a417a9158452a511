/*
 * Command-line tool that walks directory trees, counts the lines of each .java file and of files
 * ending in one fixed xml suffix, and prints each count with its path followed by the total. read
 * recurses through directories and calls readLine for each file; readLine adds one single-entry
 * map to the static list, and show sums and prints that list. The static list is never cleared, so
 * counts pile up across every read call in one run.
 */
package com.garrato.refuel.android.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class StatisticsCodeRowCount {

    /**
     * Holds one map per counted file, each with exactly one path-to-line-count entry; show reads
     * only the first entry of each map.
     */
    private final static List<Map<String, Integer>> list = new ArrayList<>();

    private final static Map<String, Integer> mapCount = new HashMap<>();

    public static void read(String path) {
        File file = new File(path);

        // 当文件不存在是避免报空指针异常
        if (file.exists()) {
            // 如果该文件是一个目录 那么递归遍历此目录下的文件
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    // Entries named .svn are skipped, whether they are directories or files.
                    if (!child.getName().equals(".svn")) {
                        read(child.getPath());
                    }
                }
            }
            // 如果是文件
            else {
                if (file != null && file.isFile()) {
                    // 如果后缀名是以.java结尾的文件 则统计行数
                    if (file.getName().endsWith(".java")) {
                        readLine(file);
                    }

                    // 其他的格式 可以选择添加
                    else if (file.getName().endsWith("1111111.xml")) {
                        readLine(file);
                    }
                }

            }

        }
    }

    public static void readLine(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            int count = 0;
            // Counts lines as BufferedReader splits them: a last line with no trailing newline
            // still counts, and an empty file counts 0.
            while (reader.readLine() != null) {
                count++;
            }
            Map<String, Integer> map = new HashMap<>();
            // The key is the path from the first occurrence of a fixed marker onward. If the
            // marker is missing, indexOf returns -1, substring throws, the catch prints the stack
            // trace, and that file is left out of the list and the total.
            map.put(file.getPath().substring(file.getPath().indexOf("kaka\\oil")), count);
            list.add(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void show() {
        int i = 0;
        for (Map<String, Integer> map : list) {
            Map.Entry<String, Integer> e = map.entrySet().iterator().next();
            i += e.getValue();
            System.out.println(e.getValue() + "\t" + e.getKey());

        }
        System.out.println("总行数" + i);

    }

    public static void main(String[] args) {
        // 目标文件夹路径
        String filePath = "E:\\lianyun_game\\SaoMa";
        File file = new File(filePath);
        File[] files = file.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                // Keeps only subdirectories whose names pass both prefix tests; each kept one is
                // then scanned in two passes, first src and then src\main\resources.
                return pathname.isDirectory() && pathname.getName().startsWith("Tomcat") && !pathname.getName().startsWith("kaka-test");
            }
        });

        for (File item : files) {
            String path = item.getPath() + "\\src";
            System.out.println("扫描项目" + path);
            read(path);
        }

        for (File item : files) {
            String path = item.getPath() + "\\src\\main\\resources";
            System.out.println("扫描项目" + path);
            read(path);
        }

        show();
    }
}
