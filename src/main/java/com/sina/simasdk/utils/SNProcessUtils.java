/*
 * Reads files under /proc into memory when they are constructed, and parses a process's stat file
 * to get its command name. ProcFile reads the whole file in its constructor and keeps the text in
 * content; Stat splits that text on whitespace.
 */
package com.sina.simasdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SNProcessUtils {
    public static class ProcFile extends File {
        public final String content;

        protected static String readFile(String path) throws IOException {
            final StringBuilder output = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(path));
            // The first line is added with no separator and each later line after a newline; for
            // an empty file readLine returns null, so content becomes the text null.
            output.append(reader.readLine());
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append('\n').append(line);
            }
            reader.close();
            return output.toString();
        }

        protected ProcFile(String path) throws IOException {
            super(path);
            content = readFile(path);
        }
    }

    public static class Stat extends ProcFile {
        public static Stat get(int pid) throws IOException {
            // The pid is put into /proc/<pid>/stat; if no such process exists, FileReader throws
            // FileNotFoundException.
            return new Stat(String.format("/proc/%d/stat", pid));
        }


        private Stat(String path) throws IOException {
            super(path);
        }

        /**
         * This initializer runs after super(path) has returned, so content is already filled when
         * it is split.
         */
        private final String[] fields = content.split("\\s+");

        public String getComm() {
            if (fields!=null && fields.length>1){
                // Field 1 is the command name in parentheses; a name with spaces is split across
                // fields, so for "(my app)" this returns only my.
                return fields[1].replace("(","").replace(")","");
            }
            return "";
        }
    }
}
