package standin.converter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.SAXParserFactory;

/**
 * Stands in for the converter ("cbin", "cbin_2022") that comes with the program whose project files
 * the .p2d and .p2dx imports and the pore-pressure mesh import read (file/P2DDecoder,
 * file/P2DXDecoder, file/MeshDecoder, gui/propertypanel/PlaxisDialog). That converter is not
 * served; this one reads the smallest input that carries what those decoders read, and writes the
 * output they read.
 * <ul>
 * <li>{@code cbin /chs=xml FILE}: the input is the project's XML tree itself (as the decoders read
 * it after conversion). It must be well formed; it is written beside the input under the name whose
 * last five characters ("plxml") become "xml", e.g. project.plxml gives project.xml.</li>
 * <li>{@code cbin /tt FILE}: the input is a file of data blocks, the layout that MeshDecoder also
 * reads directly: "$$", an eight-character name whose last character gives the type of its values
 * (I 4-byte integer, R 8-byte real, S 4-byte real, B byte, T text), "##", the size of the data in
 * bytes (4-byte integer), then the data. Numbers are little-endian; a text value is a string ended
 * by a zero byte (UTF-8). Bytes between blocks are skipped. The file is rewritten in place as text
 * tables: two header lines, then for each block its name without the type letter, the type letter,
 * the value count followed by " items", one line per value, and two closing lines.</li>
 * </ul>
 * Exit status 0 when the output is written, 1 otherwise (with a message on the error stream).
 */
public final class Converter {

    private Converter() {
    }

    public static void main(String[] args) {
        if (args.length != 2 || !(args[0].equalsIgnoreCase("/chs=xml") || args[0].equalsIgnoreCase("/tt"))) {
            System.err.println("usage: cbin /chs=xml FILE | cbin /tt FILE");
            System.exit(1);
        }
        File file = new File(args[1]);
        try {
            if (args[0].equalsIgnoreCase("/tt")) {
                convertToTables(file);
            } else {
                convertToXML(file);
            }
        } catch (Exception e) {
            System.err.println(file + ": " + e);
            System.exit(1);
        }
    }

    private static void convertToXML(File file) throws Exception {
        String path = file.getPath();
        if (path.length() <= 5) {
            throw new IOException("no extension to replace");
        }
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.newSAXParser().parse(file, new org.xml.sax.helpers.DefaultHandler());
        File xmlFile = new File(path.substring(0, path.length() - 5) + "xml");
        Files.copy(file.toPath(), xmlFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void convertToTables(File file) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeLine(output, "Tables of " + file.getName());
        int blockCount = 0;
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        while (skipToBlock(buffer)) {
            if (buffer.remaining() < 14) {
                break;
            }
            byte[] nameBytes = new byte[8];
            buffer.get(nameBytes);
            String name = new String(nameBytes, StandardCharsets.ISO_8859_1);
            if (buffer.get() != '#' || buffer.get() != '#') {
                continue;
            }
            int size = buffer.getInt();
            if (size < 0 || size > buffer.remaining()) {
                throw new IOException("block " + name + ": size " + size + " beyond the end of the file");
            }
            ByteBuffer data = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
            data.limit(size);
            buffer.position(buffer.position() + size);
            writeBlock(blocks, name, data);
            blockCount++;
        }
        writeLine(output, blockCount + " blocks");
        blocks.writeTo(output);

        File tmpFile = new File(file.getPath() + ".tmp");
        Files.write(tmpFile.toPath(), output.toByteArray());
        Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Moves the buffer just past the next "$$".
     *
     * @return false when there is none
     */
    private static boolean skipToBlock(ByteBuffer buffer) {
        while (buffer.remaining() >= 2) {
            if (buffer.get() == '$' && buffer.get(buffer.position()) == '$') {
                buffer.get();
                return true;
            }
        }
        return false;
    }

    private static void writeBlock(OutputStream output, String name, ByteBuffer data) throws IOException {
        char type = name.charAt(7);
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        int count = 0;
        switch (type) {
            case 'I':
                for (; data.remaining() >= 4; count++) {
                    writeLine(values, Integer.toString(data.getInt()));
                }
                break;
            case 'R':
                for (; data.remaining() >= 8; count++) {
                    writeLine(values, Double.toString(data.getDouble()));
                }
                break;
            case 'S':
                for (; data.remaining() >= 4; count++) {
                    writeLine(values, Float.toString(data.getFloat()));
                }
                break;
            case 'T':
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                while (data.hasRemaining()) {
                    byte b = data.get();
                    if (b == 0) {
                        text.writeTo(values);
                        writeLine(values, "");
                        text.reset();
                        count++;
                    } else {
                        text.write(b);
                    }
                }
                break;
            default:
                for (; data.hasRemaining(); count++) {
                    writeLine(values, Integer.toString(data.get() & 0xff));
                }
                break;
        }
        writeLine(output, name.substring(0, 7));
        writeLine(output, String.valueOf(type));
        writeLine(output, String.format("%10d items", count));
        values.writeTo(output);
        writeLine(output, "END " + name.substring(0, 7));
        writeLine(output, "");
    }

    private static void writeLine(OutputStream output, String line) throws IOException {
        output.write(line.getBytes(StandardCharsets.UTF_8));
        output.write('\n');
    }
}
