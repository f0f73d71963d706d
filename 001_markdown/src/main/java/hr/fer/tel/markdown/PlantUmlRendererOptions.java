/*
 * Turns fenced code blocks tagged plantuml into inline SVG while flexmark renders HTML.
 * PlantUmlExtension hooks only into the renderer builder, where it registers a factory for
 * PlantUmlNodeRenderer; its parser hooks do nothing. That renderer claims every FencedCodeBlock.
 * It passes blocks with any other info string back to flexmark and sends plantuml blocks through
 * toSvg. toSvg wraps bare source in @startuml/@enduml, asks PlantUML for SVG and cuts off
 * everything before the svg element.
 */
package hr.fer.tel.markdown;

import com.vladsch.flexmark.ast.FencedCodeBlock;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.html.HtmlWriter;
import com.vladsch.flexmark.html.renderer.NodeRenderer;
import com.vladsch.flexmark.html.renderer.NodeRendererContext;
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.data.MutableDataHolder;

import net.sourceforge.plantuml.FileFormat;
import net.sourceforge.plantuml.FileFormatOption;
import net.sourceforge.plantuml.SourceStringReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * Rendering of PlantUML diagrams: a fenced code block whose info string is {@code plantuml} becomes
 * an inline SVG diagram; every other code block is rendered by flexmark as usual.
 */
public class PlantUmlRendererOptions {

    /**
     * The info string is compared after trimming, so trailing spaces after plantuml still match;
     * equals is case-sensitive, so PLANTUML does not match.
     */
    public static final String PLANTUML_INFO = "plantuml";

    public static class PlantUmlExtension implements Parser.ParserExtension, HtmlRenderer.HtmlRendererExtension {

        public static PlantUmlExtension create() {
            return new PlantUmlExtension();
        }

        @Override
        public void parserOptions(MutableDataHolder options) {
        }

        @Override
        public void extend(Parser.Builder parserBuilder) {
        }

        @Override
        public void rendererOptions(MutableDataHolder options) {
        }

        @Override
        public void extend(HtmlRenderer.Builder rendererBuilder, String rendererType) {
            // The factory ignores the options and gives each renderer a new node renderer, which
            // keeps no state.
            rendererBuilder.nodeRendererFactory(options -> new PlantUmlNodeRenderer());
        }
    }

    static class PlantUmlNodeRenderer implements NodeRenderer {

        @Override
        public Set<NodeRenderingHandler<?>> getNodeRenderingHandlers() {
            // The one handler claims all fenced blocks, not only diagrams, which is why render has
            // to delegate the others.
            return Set.of(new NodeRenderingHandler<>(FencedCodeBlock.class, this::render));
        }

        private void render(FencedCodeBlock node, NodeRendererContext context, HtmlWriter html) {
            // For a block opened with ```java the trimmed info is java, so it takes the delegate
            // path below.
            if (!PLANTUML_INFO.equals(node.getInfo().toString().trim())) {
                // delegateRender hands the block to the next renderer for FencedCodeBlock, so
                // non-diagram blocks come out as they would without this extension.
                context.delegateRender();
                return;
            }
            // The two line() calls keep the div on its own line of the output.
            html.line();
            // raw writes without HTML escaping, because the SVG must reach the page as markup; the
            // diagram source text itself is not written.
            html.raw("<div class=\"plantuml\">").raw(toSvg(node.getContentChars().toString())).raw("</div>");
            html.line();
        }
    }

    static String toSvg(String source) {
        // Source that already starts with @start is passed unchanged; otherwise "A -> B: hi"
        // becomes "@startuml\nA -> B: hi\n@enduml\n".
        String uml = source.trim().startsWith("@start") ? source : "@startuml\n" + source + "\n@enduml\n";
        try (ByteArrayOutputStream svg = new ByteArrayOutputStream()) {
            // PlantUML writes the SVG into the in-memory stream, which is then read as UTF-8.
            new SourceStringReader(uml).outputImage(svg, new FileFormatOption(FileFormat.SVG));
            String text = svg.toString(StandardCharsets.UTF_8);
            // the page is HTML, so the XML prolog of the standalone SVG file is dropped
            return text.substring(text.indexOf("<svg"));
        } catch (IOException e) {
            // render cannot throw checked exceptions, so the IOException is wrapped in an
            // unchecked one.
            throw new UncheckedIOException(e);
        }
    }
}
