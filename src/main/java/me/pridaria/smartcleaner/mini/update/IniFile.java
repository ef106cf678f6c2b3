/*
 * Small INI reader and writer that keeps sections and their key-value pairs in insertion order.
 * The file constructor loads and parses at once. get reads with a fallback, and put adds or
 * replaces entries in memory only, until save or saveTo writes everything back. I/O errors are
 * printed and otherwise ignored.
 */
package me.pridaria.smartcleaner.mini.update;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    private String sectionName = null;
    private String encoding = "UTF-8";
    /**
     * LinkedHashMap keeps sections in first-seen order, which write reproduces; putting an
     * existing name again keeps its original position.
     */
    private Map<String, Section> sections = new LinkedHashMap<>();
    private File file = null;

    public IniFile() {
    }

    public IniFile(File file) {
        this.file = file;
        this.load(file);
    }

    private void parse(BufferedReader br) {
        // A header must start with '[' and end with ']' on the raw line, so leading or trailing
        // spaces make it an ordinary line; the section name is the text between the brackets.
        Pattern p = Pattern.compile("^\\[.*\\]$");
        Section section = null;

        try {
            while(true) {
                String line = br.readLine();
                if(line == null) {
                    br.close();
                    return;
                }

                Matcher m = p.matcher(line);
                if(m.matches()) {
                    String key = line.trim();
                    section = new Section();
                    section.name = key.substring(1, key.length() - 1);
                    // A repeated section header replaces the earlier section with a fresh one,
                    // dropping the keys read so far.
                    this.sections.put(section.name, section);
                } else {
                    // The limit of 2 splits only on the first '=', so a=b=c stores key a with
                    // value b=c. Lines without '=' are ignored, and keys and values keep their
                    // spaces.
                    String[] keyValue = line.split("=", 2);
                    if(keyValue.length == 2) {
                        section.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void write(BufferedWriter writer) {
        try {
            Iterator<Section> sectionIterator = this.sections.values().iterator();

            while(sectionIterator.hasNext()) {
                Section section = sectionIterator.next();
                writer.write("[" + section.getName() + "]");
                writer.newLine();
                Map<String, Object> values = section.getValues();
                Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator();

                while(it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    writer.write(entry.getKey());
                    writer.write("=");
                    // Values are written with toString, so numbers stored through put come back
                    // from get as strings after a reload.
                    writer.write(entry.getValue().toString());
                    writer.newLine();
                }
            }

            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    private void load(File file) {
        try {
            this.parse(new BufferedReader(new FileReader(file)));
        } catch (FileNotFoundException ex) {
            // A missing file leaves the sections empty
        }

    }

    public Object get(String sectionName, String key, String defaultValue) {
        Object result = defaultValue;
        Section section = this.sections.get(sectionName);
        if(section != null) {
            Object value = section.get(key);
            // A stored value that is blank after trimming counts as absent, so a line like Key=
            // returns the default.
            if(value != null && !value.toString().trim().equals("")) {
                result = value;
            }
        }

        return result;
    }

    public void save() {
        this.saveTo(this.file);
    }

    public void saveTo(File file) {
        try {
            this.write(new BufferedWriter(new FileWriter(file)));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * New sections are appended after the existing ones, and a key already present is overwritten
     * in place.
     */
    public void put(String sectionName, String key, Object value) {
        Section section = this.sections.get(sectionName);
        if(section == null) {
            section = new Section();
        }

        section.name = sectionName;
        section.put(key, value);
        this.sections.put(sectionName, section);
    }

    public class Section {

        private String name;
        private Map<String, Object> values = new LinkedHashMap<>();

        public Section() {
        }

        public Object get(String key) {
            return this.values.get(key);
        }

        public String getName() {
            return this.name;
        }

        public void put(String key, Object value) {
            this.values.put(key, value);
        }

        public Map<String, Object> getValues() {
            return this.values;
        }
    }
}
