/*
 * Rewrites Android resource ids between two numberings that differ only in which of types 0x01 and
 * 0x04 holds anim and which holds attr. main runs one command per call. pins and check both read
 * R.java through committed and convert ids through swap, pins before the link and check after it.
 * swapPackage copies a linked zip and rewrites resources.arsc and every binary XML in place. It
 * walks their chunks through table, tablePackage, typeEntries and xml, and every id goes through
 * swapAt and value on one little-endian buffer. rclasses turns R.java into R sources for the
 * library packages.
 */
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build tool, run by build/resources.sh: keeps the resource ids of the committed R.java in the
 * resources that aapt links.
 *
 * The committed R.java has anim at type 0x01, where aapt insists on attr. So anim is linked as
 * type 0x04 and attr as 0x01, and the two are swapped afterwards in the linked package (the type
 * names, type chunks, every reference and bag key in resources.arsc, every compiled XML) and in
 * the libraries' R classes.
 *
 * pins R.java all.xml public.xml: pins the ids of R.java for the resources that exist
 * swap linked.ap_ resources.ap_: swaps types 0x01 and 0x04
 * check R.java R.txt: fails when a linked id differs from R.java's
 * rclasses R.java dir package...: writes an R class for each library package
 */
public class ResourceIds {

    /**
     * Package that the rewritten copy of R.java moves into; each library R class extends its
     * nested classes, so write and the extends clause in rclasses both depend on this name.
     */
    private static final String BASE = "in.nic.ssr.tspc.linked";

    /**
     * args[0] picks the command and the rest are its paths. Too few arguments end in
     * ArrayIndexOutOfBoundsException, and an unknown command in IllegalArgumentException naming
     * it.
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "pins":
                pins(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
                break;
            case "swap":
                swapPackage(args[1], args[2]);
                break;
            case "check":
                check(Path.of(args[1]), Path.of(args[2]));
                break;
            case "rclasses":
                rclasses(Path.of(args[1]), Path.of(args[2]), List.of(args).subList(3, args.length));
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * Only ids of the app package (top byte 0x7f) with type byte 1 or 4 change; 5 - type maps 1 to
     * 4 and 4 to 1, and the mask keeps package and entry. So 0x7f040012 becomes 0x7f010012 and
     * back, while framework ids and 0 pass unchanged. swap(swap(x)) == x, so one function converts
     * both ways.
     */
    static int swap(int id) {
        if (id >>> 24 != 0x7f) {
            return id;
        }
        int type = (id >>> 16) & 0xff;
        return type == 1 || type == 4 ? (id & 0xff00ffff) | (5 - type) << 16 : id;
    }

    /** "type/name" to id, as the committed R.java gives them. */
    static Map<String, Integer> committed(Path rJava) throws Exception {
        Map<String, Integer> ids = new LinkedHashMap<>();
        Pattern kind = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (0x\\p{XDigit}+);");
        // Fields met before any class line are keyed with an empty type, as "/name".
        String type = "";
        for (String line : Files.readAllLines(rJava)) {
            Matcher k = kind.matcher(line);
            Matcher f = field.matcher(line);
            if (k.find()) {
                type = k.group(1);
            } else if (f.find()) {
                // Integer.decode reads the 0x literal. The regex takes only hex values, so decimal
                // fields and arrays are left out, and a repeated type/name keeps the last value.
                ids.put(type + "/" + f.group(1), Integer.decode(f.group(2)));
            }
        }
        return ids;
    }

    static void pins(Path rJava, Path all, Path out) throws Exception {
        Map<String, Integer> ids = committed(rJava);
        StringBuilder xml = new StringBuilder("<resources>\n");
        String attr = null;
        // Entries are read in file order and must spell type before name, right after "<public ".
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([^\"]+)\"").matcher(Files.readString(all));
        while (m.find()) {
            String type = m.group(1);
            String name = m.group(2);
            // R.java field names replace dots with underscores, so a style Theme.App is looked up
            // as style/Theme_App.
            Integer id = ids.get(type + "/" + name.replace('.', '_'));
            // The first attr met is kept for the fixed 0x7f010000 pin below whatever R.java gives
            // it; later attrs are pinned like any other resource.
            if (type.equals("attr") && attr == null) {
                attr = name;
            } else if (id != null) {
                // Resources absent from R.java get no line, and aapt numbers them freely. The pin
                // is swapped because the link keeps anim at 0x04: R.java's anim 0x7f010003 is
                // pinned as 0x7f040003.
                xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, swap(id)));
            }
        }
        // one attr pinned puts the attr type at 0x01
        xml.append(String.format("    <public type=\"attr\" name=\"%s\" id=\"0x7f010000\"/>%n", attr));
        Files.writeString(out, xml.append("</resources>\n"));
    }

    static void check(Path rJava, Path rTxt) throws Exception {
        Map<String, Integer> ids = committed(rJava);
        List<String> differ = new ArrayList<>();
        int kept = 0;
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ");
            // Only four-field lines starting "int" are compared, such as "int anim fade_in
            // 0x7f040003". Lines starting "int[]" and names absent from R.java are ignored.
            Integer want = f.length == 4 && f[0].equals("int") ? ids.get(f[1] + "/" + f[2]) : null;
            if (want != null) {
                // R.txt comes from the swapped link, so its id is swapped back first: the line
                // above yields 0x7f010003.
                int got = swap(Integer.decode(f[3]));
                if (got == want) {
                    kept++;
                } else {
                    differ.add(String.format("%s/%s: 0x%08x, R.java has 0x%08x", f[1], f[2], got, want));
                }
            }
        }
        // Every mismatch is gathered before failing, so one run lists all of them; exit status 1
        // then fails the calling script.
        if (!differ.isEmpty()) {
            System.err.println("Resource ids differ from R.java:\n" + String.join("\n", differ));
            System.exit(1);
        }
        System.out.println(kept + " resources keep the ids of R.java");
    }

    static void rclasses(Path rJava, Path dir, List<String> packages) throws Exception {
        // The digit after 0x7f0 is the type of each 0x7f01xxxx or 0x7f04xxxx literal.
        Matcher m = Pattern.compile("0x7f0([14])(\\p{XDigit}{4})").matcher(Files.readString(rJava));
        StringBuilder base = new StringBuilder();
        while (m.find()) {
            // 5 minus that digit swaps the type: 0x7f010003 is written 0x7f040003. The replacement
            // holds only hex digits, so appendReplacement sees no group references.
            m.appendReplacement(base, "0x7f0" + (5 - Integer.parseInt(m.group(1))) + m.group(2));
        }
        m.appendTail(base);
        // The copy moves into BASE and drops final from its nested classes, which would otherwise
        // stop the library classes below from extending them.
        String source = base.toString()
                .replace("package in.nic.ssr.tspc;", "package " + BASE + ";")
                .replace("public static final class", "public static class");
        write(dir, BASE, source);

        StringBuilder kinds = new StringBuilder();
        Matcher k = Pattern.compile("public static class (\\w+)").matcher(source);
        while (k.find()) {
            // For anim this gives "public static final class anim extends
            // in.nic.ssr.tspc.linked.R.anim {}", whose empty body inherits every field.
            kinds.append(String.format("    public static final class %1$s extends %2$s.R.%1$s {}%n", k.group(1), BASE));
        }
        // LinkedHashSet drops repeated packages but keeps their order, so each R.java is written
        // once.
        Set<String> unique = new LinkedHashSet<>(packages);
        for (String p : unique) {
            write(dir, p, "package " + p + ";\n\npublic final class R {\n" + kinds + "}\n");
        }
    }

    static void write(Path dir, String pkg, String source) throws Exception {
        // The package name becomes directories under dir, so a.b gives dir/a/b/R.java; an existing
        // file is overwritten.
        Path file = dir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);
    }

    static void swapPackage(String in, String out) throws Exception {
        // Every entry is copied in input order, rewritten or not; only its name and method carry
        // over to the new entry.
        try (ZipFile zip = new ZipFile(in); ZipOutputStream to = new ZipOutputStream(new FileOutputStream(out))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                // The whole entry is read into a heap buffer, so b.array() is exactly its bytes.
                // Little-endian order matches the binary resource format for every read and write
                // below.
                ByteBuffer b = ByteBuffer.wrap(zip.getInputStream(e).readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    table(b);
                } else if (e.getName().endsWith(".xml") && b.limit() > 8 && u16(b, 0) == 0x0003) {
                    xml(b);
                }
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream needs the size and CRC before a STORED entry's data, so they are
                // computed from the rewritten bytes; rewriting changes values, never lengths.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b.array());
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(b.limit());
                    n.setCompressedSize(b.limit());
                    n.setCrc(crc.getValue());
                }
                to.putNextEntry(n);
                to.write(b.array());
                to.closeEntry();
            }
        }
    }

    static int u16(ByteBuffer b, int at) {
        // Absolute read, so the buffer's position never moves and callers can index freely.
        return b.getShort(at) & 0xffff;
    }

    static void swapAt(ByteBuffer b, int at) {
        b.putInt(at, swap(b.getInt(at)));
    }

    /** A Res_value: references and attribute references point at swapped ids. */
    static void value(ByteBuffer b, int at) {
        // Byte 3 of the 8-byte Res_value is its data type, and bytes 4 to 7 are its data. Only the
        // plain and dynamic reference and attribute types carry an id. Strings, colours and
        // numbers must be left alone, since swap would change any of them whose top byte is 0x7f.
        int dataType = b.get(at + 3);
        if (dataType == 1 || dataType == 2 || dataType == 7 || dataType == 8) {
            swapAt(b, at + 4);
        }
    }

    static void table(ByteBuffer b) {
        // Starts after the table header, whose size is at offset 2, and steps by each chunk's size
        // at offset 4. Only package chunks are rewritten; the global string pool is skipped.
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4)) {
            if (u16(b, p) == 0x0200) {
                tablePackage(b, p);
            }
        }
    }

    static void tablePackage(ByteBuffer b, int start) {
        // the type names: entries 0 and 3 of the type string pool's offsets
        int pool = start + b.getInt(start + 268);
        // The pool's offsets array follows its header, and index i names type i + 1.
        int offsets = pool + u16(b, pool + 2);
        int first = b.getInt(offsets);
        // Exchanging the two offsets swaps the names without moving any string bytes.
        b.putInt(offsets, b.getInt(offsets + 12));
        b.putInt(offsets + 12, first);

        int end = start + b.getInt(start + 4);
        // Child chunks run from the end of the package header to the package's size. Type spec
        // (0x0202) and type (0x0201) chunks carry their type id at byte 8, and the spec and every
        // configuration's type chunk all need it changed.
        for (int p = start + u16(b, start + 2); p < end; p += b.getInt(p + 4)) {
            int type = u16(b, p);
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(p + 8);
                b.put(p + 8, (byte) (id == 1 || id == 4 ? 5 - id : id));
            }
            if (type == 0x0201) {
                typeEntries(b, p);
            }
        }
    }

    static void typeEntries(ByteBuffer b, int chunk) {
        // entryCount is at offset 12 and entriesStart at 16; the entry offsets array follows the
        // type header.
        int count = b.getInt(chunk + 12);
        int entries = chunk + b.getInt(chunk + 16);
        int offsets = chunk + u16(b, chunk + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(offsets + 4 * i);
            // -1 marks a resource absent from this configuration.
            if (offset == -1) {
                continue;
            }
            int e = entries + offset;
            // Flag bit 1 marks a complex (bag) entry. A simple entry holds one Res_value right
            // after its header, and that header's size is at the entry's start.
            if ((u16(b, e + 2) & 1) == 0) {
                value(b, e + u16(b, e));
                continue;
            }
            // The parent is a style id, so it needs the swap too; the map count sits at offset 12.
            swapAt(b, e + 8); // parent
            int map = e + u16(b, e);
            // Each map is 12 bytes, a key then a Res_value, so three maps put their keys at map,
            // map + 12 and map + 24.
            for (int j = b.getInt(e + 12); j > 0; j--, map += 12) {
                swapAt(b, map); // bag key
                value(b, map + 4);
            }
        }
    }

    static void xml(ByteBuffer b) {
        // Same chunk walk as table, starting after the XML tree header.
        for (int p = u16(b, 2); p < b.limit(); p += b.getInt(p + 4)) {
            int type = u16(b, p);
            int header = u16(b, p + 2);
            if (type == 0x0180) {
                // The resource map is a bare array of attribute ids, 4 bytes each, from the
                // header's end to the chunk's end.
                for (int q = p + header; q < p + b.getInt(p + 4); q += 4) {
                    swapAt(b, q);
                }
            } else if (type == 0x0102) {
                int ext = p + header;
                // The attribute extension follows the node header; attributeStart is at 8,
                // attributeSize at 10 and attributeCount at 12, all relative to ext.
                for (int i = 0; i < u16(b, ext + 12); i++) {
                    // Each attribute's typed value begins 12 bytes in, after namespace, name and
                    // raw value. With start 20 and size 20, attribute 2's value is at ext + 72.
                    value(b, ext + u16(b, ext + 8) + i * u16(b, ext + 10) + 12);
                }
            } else if (type == 0x0104) {
                // A CDATA extension holds its text index, then one typed value 4 bytes in.
                value(b, p + header + 4);
            }
        }
    }
}
