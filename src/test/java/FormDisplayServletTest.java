/*
 * Writes a small structure file and data file under data before each test, then checks that
 * FormDisplayServlet shows them as a form, that FormProcessingServlet saves the submitted rows
 * back, and how missing parameters and files are reported.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormDisplayServletTest {

    // The folder that web.xml names, relative to where the server starts
    private static final Path structure = Path.of("data", "test-structure.txt");
    /**
     * Each line of the structure file is name|type|width; the data file has one '|'-separated line
     * per row.
     */
    private static final Path data = Path.of("data", "test-data.txt");
    /**
     * Query-string part shared by every request, naming the two files relative to that folder.
     */
    private static final String FILES = "structurefile=test-structure.txt&datafile=test-data.txt";

    @BeforeEach
    void writeFiles() throws Exception {
        Files.createDirectories(structure.getParent());
        Files.writeString(structure, "name|text|20\ncity|text|15\n");
        // Rewritten before each test, so a save in one test cannot change what the next one sees.
        Files.writeString(data, "Ada|London\nAlan|Wilmslow\n");
    }

    @AfterEach
    void deleteFiles() throws Exception {
        Files.deleteIfExists(structure);
        Files.deleteIfExists(data);
    }

    @Test
    void showsAndSavesTheDataFile() throws Exception {
        String form = TestServer.get("/servlet/FormDisplayServlet?" + FILES).body();
        assertTrue(form.contains("name\r\n</td>") && form.contains("city\r\n</td>"), form);
        // Input sizes are the declared width plus one: 20 gives 21 and 15 gives 16.
        assertTrue(form.contains("NAME=\"name\" SIZE=\"21\" VALUE=\"Alan\""), form);
        assertTrue(form.contains("NAME=\"city\" SIZE=\"16\" VALUE=\"London\""), form);

        String saved = TestServer.post("/servlet/FormProcessingServlet",
                FILES + "&name=Ada&city=&name=Grace&city=Arlington&CMD=Submit+Changes").body();
        assertTrue(saved.contains("test-data.txt has been saved"), saved);
        // The empty city was saved as a space, and each submitted row became one line.
        assertEquals(List.of("Ada| ", "Grace|Arlington"), Files.readAllLines(data));

        form = TestServer.get("/servlet/FormDisplayServlet?" + FILES).body();
        assertTrue(form.contains("VALUE=\"Grace\"") && form.contains("VALUE=\"Arlington\""), form);
        // Saving rewrites the whole file, so the old row Alan no longer appears.
        assertFalse(form.contains("Alan"), form);
    }

    @Test
    void reportsMissingParameterAndFile() throws Exception {
        String body = TestServer.get("/servlet/FormDisplayServlet?structurefile=test-structure.txt").body();
        assertTrue(body.contains("Missing parameter: datafile"), body);

        body = TestServer.get("/servlet/FormDisplayServlet?structurefile=none.txt&datafile=test-data.txt").body();
        // A structure file that does not exist is reported by name.
        assertTrue(body.contains("Could not open and process the file none.txt"), body);
    }
}
