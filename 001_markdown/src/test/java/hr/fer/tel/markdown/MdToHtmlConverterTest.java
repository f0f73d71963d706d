/*
 * Converts one small page with a heading, a java block and a plantuml block. The result must be a
 * UTF-8 page that links Prism with line numbers, keeps the java block as code and draws the
 * diagram as exactly one SVG. convertAndSave must also write Prism's script and stylesheet into
 * res beside the page.
 */
package hr.fer.tel.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MdToHtmlConverterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One block of each kind, so the delegated path and the diagram path are both taken.
     */
    private static final String PAGE = "# T\n\n```java\nint a = 1;\n```\n\n```plantuml\nA -> B: hi\n```\n";

    @Test
    public void convertKeepsCodeAndDrawsPlantUml() throws Exception {
        String html = new MdToHtmlConverter(PAGE).convert();
        assertTrue(html.contains("<meta charset=\"UTF-8\">"));
        assertTrue(html.contains("res/prism.css"));
        assertTrue(html.contains("<script src=\"res/prism.js\"></script>"));
        assertTrue(html.contains("<pre class=\"line-numbers\"><code class=\"language-java\">int a = 1;"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of "<svg" occurrences.
        assertEquals(1, html.split("<svg", -1).length - 1);
        // The escaped diagram source must be absent, which shows the block was not also printed as
        // code.
        assertFalse(html.contains("A -&gt; B"));
    }

    @Test
    public void convertAndSaveWritesPageAndPrism() throws Exception {
        Path page = folder.getRoot().toPath().resolve("out.html");
        new MdToHtmlConverter(PAGE).convertAndSave(page);
        assertTrue(Files.readString(page).contains("<svg"));
        assertTrue(Files.readString(page.resolveSibling("res/prism.js")).contains("line-numbers"));
        assertTrue(Files.readString(page.resolveSibling("res/prism.css")).contains(".line-numbers"));
    }
}
