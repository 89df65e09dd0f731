/*
 * Walks the folder in the first argument and patches each .class file in place, touching only its
 * two-byte major version.
 */
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** Sets every class file below the given folder that is newer than Java 17 (major 61) to 61. */
public class LowerClassVersion {
    public static void main(String[] args) throws IOException {
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (RandomAccessFile classFile = new RandomAccessFile(file.toFile(), "rw")) {
                    // Offset 6 skips the four-byte magic number and the two-byte minor version to
                    // reach the big-endian major version.
                    classFile.seek(6);
                    if (classFile.readUnsignedShort() > 61) {
                        // The read moved the pointer past the field, so it seeks back before
                        // writing.
                        classFile.seek(6);
                        classFile.writeShort(61);
                    }
                }
            }
        }
    }
}
