/*
 * Turns a downloaded rule archive into Rule objects for one Source. parseArchive unzips into a
 * fresh cache folder and walks it depth-first until it meets a directory named "rules" in any
 * case. From then on it parses only files under that base folder. Each JSON file becomes a Rule
 * whose tag comes from the FOLDER.-prefixed directory names and the file's FILE.-style name, with
 * flags set from its mode. Rules collect in getRules(). cleanup deletes the archive and passes the
 * extracted folder to StringUtils.RuleFiles.delete, so rules must be read before cleanup.
 */
package kh.android.dir.rules.source;

import android.content.Context;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import kh.android.dir.rules.Rule;
import kh.android.dir.util.StringUtils;

public class SourceParser {

    private static final Logger LOG = XLog.tag("SourceParser").build();
    private final Source source;
    private final File archiveFile;
    /**
     * A random UUID per parser keeps two parsers from sharing an extraction folder.
     */
    private final File tempDir;
    /**
     * Null until the walk finds the "rules" directory; parseFile runs only after it is set,
     * because the tag is computed relative to it.
     */
    private volatile File baseFolder;
    private List<Rule> rules = new ArrayList<>(20);

    public SourceParser(File archive, Source source, Context context) {
        this.source = source;
        this.archiveFile = archive;
        tempDir = new File(context.getCacheDir().getAbsolutePath() + "/temp-unzip-" + UUID.randomUUID().toString());
    }

    /**
     * Returns false when the name or JSON yields nothing, and the caller then reports the whole
     * archive as failed. parseDirectory passes a null name, so the name is parsed from the file
     * here.
     */
    private boolean parseFile(File inputFile, FileName name) throws IOException {
        if (name == null) {
            name = FileName.tryParseFile(inputFile);
        }
        if (name == null) {
            return false;
        }
        String json = readFile(inputFile);
        Rule result = new Gson().fromJson(json, Rule.class);
        // An empty file gives no rule; it fails the parse like a name that does not parse.
        if (result == null) {
            return false;
        }
        // The flag is true only for names whose first part is FILE; a FOLDER.x.json file parses
        // but is not marked.
        result.setFile(name.getType().equals("FILE"));

        StringBuilder folderBuilder = new StringBuilder();
        // Worked example: base /t/rules and file /t/rules/FOLDER.Android/FILE.data.json give the
        // relative path "/FOLDER.Android/FILE.data.json". The leading empty part is skipped, and
        // the folder part yields "ANDROID". The file yields "DATA", so the tag is "ANDROID/DATA",
        // upper-cased because parse upper-cases its input.
        String[] split =
            inputFile.getAbsolutePath().substring(baseFolder.getAbsolutePath().length())
                .split(Pattern.quote(File.separator));
        for (int i = 0; i < split.length - 1; i++) {
            String input = split[i];
            if (StringUtils.isEmpty(input)) {
                continue;
            }
            // A directory part that does not parse is logged and left out of the tag, but parsing
            // goes on.
            FileName folderName = FileName.tryParse(input, false);
            if (folderName != null) {
                folderBuilder.append(folderName.getName())
                    .append(File.separator);
            } else {
                LOG.e("Unable to parse");
            }
        }

        FileName fileName = FileName.tryParse(inputFile.getName(), true);
        if (fileName == null) {
            return false;
        }
        result.setTag(folderBuilder.append(fileName.getName()).toString());
        result.setId(result.buildId());

        // Rules without authors are credited to the source, which means the manifest author or
        // else the repository user.
        if (result.getAuthors() == null) {
            result.setAuthors(Collections.singletonList(source.getAuthor()));
        }
        // Each known mode overwrites the delete, recursive, clean and scan-children flags. Modes 0
        // and 1 set the same values, as do 2 and 3. Any other mode keeps whatever the JSON set.
        switch (result.getMode()) {
            case 2:
                result.setDeleteEnabled(false);
                result.setRecursive(false);
                result.setWillClean(false);
                result.setScanChildren(true);
                break;
            case 3:
                result.setDeleteEnabled(false);
                result.setRecursive(false);
                result.setWillClean(false);
                result.setScanChildren(true);
                break;
            case 1:
                result.setScanChildren(true);
                result.setWillClean(true);
                result.setRecursive(false);
                result.setDeleteEnabled(true);
                break;
            case 4:
                result.setDeleteEnabled(true);
                result.setRecursive(false);
                result.setWillClean(true);
                result.setScanChildren(false);
                break;
            case 5:
                result.setDeleteEnabled(true);
                result.setRecursive(true);
                result.setWillClean(true);
                result.setScanChildren(false);
                break;
            case 0:
                result.setDeleteEnabled(true);
                result.setRecursive(false);
                result.setWillClean(true);
                result.setScanChildren(true);
        }
        result.setSource(source);

        rules.add(result);
        return true;
    }

    private void extractArchive() throws ZipException {
        ZipFile zipFile = new ZipFile(archiveFile);
        zipFile.extractAll(tempDir.getAbsolutePath());
    }

    public List<Rule> getRules() {
        return rules;
    }

    /**
     * synchronized so one parser does not extract and walk twice at once; rules is not cleared, so
     * a second call appends to the first result.
     */
    public synchronized boolean parseArchive() throws IOException, ZipException {
        extractArchive();
        return parseDirectory(tempDir, null);
    }

    private boolean parseDirectory(File folder, FileName folderName) throws IOException {
        // Reached once baseFolder is set, for each file under it.
        if (baseFolder != null && folder.isFile() && folder.getAbsolutePath()
            .startsWith(baseFolder.getAbsolutePath())) {
            return parseFile(folder, folderName);
        }
        File[] files = null;
        if (folder.isDirectory()) {
            files = folder.listFiles();
        }
        // Plain files met before the base folder is found, and directories that cannot be listed,
        // are skipped without failing.
        if (files == null) {
            return true;
        }
        if (baseFolder == null) {
            // The first directory named "rules" in listing order becomes the base; later ones are
            // only parsed if they sit under it.
            if (folder.getName().equalsIgnoreCase("rules")) {
                LOG.i("Base folder was found: " + folder);
                baseFolder = folder;
            }
        }
        // One failed file makes the result false, but its siblings are still parsed.
        boolean result = true;
        for (File subFile : files) {
            // The separator keeps a sibling such as "rules2" next to "rules" out.
            if (baseFolder != null && !subFile.getAbsolutePath()
                .startsWith(baseFolder.getAbsolutePath() + File.separator)) {
                // Only entries inside the base folder are parsed
                continue;
            }
            if (!parseDirectory(subFile, null)) {
                result = false;
            }
        }
        return result;
    }

    private String readFile(File file) throws IOException {

        StringBuilder content = new StringBuilder();

        // Line endings are rewritten as "\n" and a final newline is added, which makes no
        // difference to the JSON parse.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // read the first line
            String line = reader.readLine();

            while (line != null) {
                content.append(line).append("\n");
                line = reader.readLine();
            }
        }

        return content.toString();
    }

    public void cleanup() {
        StringUtils.RuleFiles.delete(tempDir);
        archiveFile.delete();
    }

    public static class FileName {

        private final int fileType;
        private final String type;
        private final String name;

        private FileName(int fileType, String type, String name) {
            this.fileType = fileType;
            this.type = type;
            this.name = name;
        }

        public static FileName fromFile(File file) throws IllegalArgumentException {
            return parse(file.getName(), file.isFile());
        }

        public static FileName tryParse(String input, boolean isFile) {
            try {
                return FileName.parse(input, isFile);
            } catch (IllegalArgumentException e) {
                LOG.e("An error was thrown when parsing: " + e.getMessage());
            }
            return null;
        }

        @Override
        public String toString() {
            return "Name{" +
                "fileType=" + fileType +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                '}';
        }

        /**
         * Upper-cases the input, so returned names are upper case. Files must end in .JSON and
         * have at least three dot parts; folders must start with FOLDER and have at least two. The
         * first part must be exactly FILE or FOLDER, so "FOLDERX.a" fails.
         */
        public static FileName parse(String input, boolean isFile) throws IllegalArgumentException {
            final String original = input;
            input = input.toUpperCase();
            int type;
            String typeStr;
            final String header = "FOLDER";
            String extension;
            if (isFile) {
                type = 0;
                if (!input.endsWith(".JSON")) {
                    throw new IllegalArgumentException("Not a json: " + original);
                }
            } else {
                type = 1;
                if (!input.startsWith(header)) {
                    throw new IllegalArgumentException("Not starts with '" + header + "': " + original);
                }
            }
            String[] split = input.split("\\.");
            if ((isFile && split.length < 3) || (!isFile && split.length < 2)) {
                throw new IllegalArgumentException("Invalid file name: " + original);
            }
            switch (split[0]) {
                case "FILE":
                    typeStr = "FILE";
                    break;
                case header:
                    typeStr = header;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected type: " + split[0] + " (" + original + ")");
            }

            final String pre = split[0] + ".";
            extension = type == 0 ? ".json" : "";
            // For "FILE.DATA.JSON", pre is "FILE.", so the substring is "DATA.JSON", and removing
            // the five characters of ".json" leaves "DATA"; folders remove nothing.
            String finalName = input.substring(pre.length());
            finalName = finalName.substring(0, finalName.length() - extension.length());
            return new FileName(type, typeStr, finalName);
        }

        public static FileName tryParseFile(File file) {
            try {
                return fromFile(file);
            } catch (IllegalArgumentException e) {
                LOG.e("An error was thrown when parsing: " + e.getMessage());
            }
            return null;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }
}
