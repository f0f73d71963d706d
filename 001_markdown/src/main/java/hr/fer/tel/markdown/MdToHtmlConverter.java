/*
 * Turns Markdown into a standalone HTML page set up for Prism syntax highlighting. Every
 * constructor funnels its input into one Reader. convert parses that reader with flexmark and the
 * PlantUML extension, renders the tree, and wraps the result between a head prefix and a script
 * suffix. convertAndSave also copies the Prism files from the classpath into a res folder beside
 * the output, which the page links to by relative path. Parsing consumes the reader, so a second
 * convert continues from where the first stopped.
 */
package hr.fer.tel.markdown;

import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class MdToHtmlConverter {

    /**
     * The single input source, which this class never closes.
     */
    private Reader markdownReader;

    /**
     * The file is read whole and closed here, decoded as UTF-8, matching the charset the page
     * declares.
     */
    public MdToHtmlConverter(Path markdownPath) throws IOException {
        this(Files.readString(markdownPath, StandardCharsets.UTF_8));
    }

    public MdToHtmlConverter(String markdownContent) {
        this(new StringReader(markdownContent));
    }

    public MdToHtmlConverter(Reader markdownReader) {
        this.markdownReader = markdownReader;
    }


    public String convert() throws IOException {
        MutableDataSet options = new MutableDataSet();
        // The same options feed both builders, so the extension takes part in both parsing and
        // rendering.
        options.set(Parser.EXTENSIONS, List.of(PlantUmlRendererOptions.PlantUmlExtension.create()));

        Parser parser = Parser.builder(options).build();
        HtmlRenderer renderer = HtmlRenderer.builder(options).build();

        Node document = parser.parseReader(markdownReader);
        String html = renderer.render(document);
        // The page is built as prefix, rendered body and suffix, in that order; the replace below
        // matches only bare pre tags, so a pre tag that already has attributes is left unchanged.
        StringBuilder sb = new StringBuilder();
        sb.append(createPrefix());
        // the "line-numbers" class turns on Prism's line numbering for code blocks
        sb.append(html.replaceAll("<pre>", "<pre class=\"line-numbers\">"));
        sb.append(createSuffix());
        return sb.toString();
    }

    private String createSuffix() {
        // The scripts come after all content, just before the body closes.
        return createJsLinks() + "</body>\n</html>\n";
    }

    private String createJsLinks() {
        return """
                  <script src="res/prism.js"></script>
                """;
    }

    private String createPrefix() {
        String styles = """
                  <style>
                    body {
                      font-family: Arial, Helvetica, sans-serif;
                      font-size: 16px;
                    }
                    code {
                      font-size: 16px;
                      font-family: Consolas, Monaco, "Andale Mono", "Ubuntu Mono", monospace;
                    }
                  </style>
                """;
        // The head opened here closes after the CSS link and styles, and the body is left open for
        // convert to fill.
        return """
                 <!DOCTYPE html>
                 <html>
                 <head>
                   <meta charset="UTF-8">
                """ + createCssLinks()
                + styles + """
                </head>
                <body>
                """;
    }

    private String createCssLinks() {
        return """
                  <link href="res/prism.css" rel="stylesheet" />
                """;
    }

    public void convertAndSave(Path htmlPath) throws IOException {
        // The path must have a parent directory; res is created beside the HTML file so the
        // relative links in the page resolve.
        Path resourcesPath = htmlPath.getParent().resolve("res");
        Files.createDirectories(resourcesPath);
        copyResources(resourcesPath);
        String htmlString = convert();
        // Files.writeString encodes as UTF-8, matching the charset meta tag in the prefix.
        Files.writeString(htmlPath, htmlString);
    }

    private void copyResources(Path resourcesPath) throws IOException {
        Class<? extends MdToHtmlConverter> converterClass = getClass();
        // Resource paths start at the classpath root, and an existing prism.js in res is truncated
        // and overwritten.
        try (InputStream prismJs = converterClass.getResourceAsStream("/prism/prism.js");
                OutputStream destStream = Files.newOutputStream(resourcesPath.resolve("prism.js"))) {
            prismJs.transferTo(destStream);
        }
        try (InputStream prismCss = converterClass.getResourceAsStream("/prism/prism.css");
                OutputStream destStream = Files.newOutputStream(resourcesPath.resolve("prism.css"))) {
            prismCss.transferTo(destStream);
        }
    }

    public static void main(String[] args) throws Exception {
        Path markdownPath = Paths.get("src", "test", "resources", "withPlantUml", "main.md");
        MdToHtmlConverter converter = new MdToHtmlConverter(markdownPath);
        converter.convertAndSave(Paths.get("build", "main.html"));
    }
}
