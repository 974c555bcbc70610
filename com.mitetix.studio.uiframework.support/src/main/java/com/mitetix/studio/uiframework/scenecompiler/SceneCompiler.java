/*
 * Compiles a scene XML file to JavaScript in one SAX pass. run parses with a namespace-aware
 * parser and a Handler, which appends statements to a buffer as elements open and close, then
 * writes the buffer only after the whole parse succeeds. Handler keeps a stack of open Nodes.
 * Components get variables c0, c1, … in document order, so c0 is the root. Property elements
 * gather their child components until they close. The mappings, srcDir and outDir must be set
 * before run. The mappings start out empty, so with none set every element is rejected.
 */
package com.mitetix.studio.uiframework.scenecompiler;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Compiles <srcDir>/<name>.scene into <outDir>/<name>.scene.js. The script evaluates to a function
 * that builds the scene's component tree and returns its root: each element of a mapped namespace
 * becomes "new <package>.<LocalName>({attributes})" added to its parent in document order, and a
 * "<Parent.property>" element sets that property of its parent, to its single component, to an
 * array of its components, or to an object of its attributes when it has no child element.
 */
public class SceneCompiler {
    /**
     * Keys are namespace URIs and values are the JavaScript package put before an element's local
     * name, e.g. a mapped package "tau" and element Button give "new tau.Button(...)".
     */
    private Map<String, String> namespaceMappings = Collections.emptyMap();
    private String srcDir;
    private String outDir;

    public void setNamespaceMappings(Map<String, String> namespaceMappings) {
        this.namespaceMappings = namespaceMappings;
    }

    public void setSrcDir(String srcDir) {
        this.srcDir = srcDir;
    }

    public void setOutDir(String outDir) {
        this.outDir = outDir;
    }

    /**
     * Fails with a SceneCompileException naming the scene file and the cause when the file is not
     * well-formed or uses an element of an unmapped namespace; no output is written then.
     */
    public void run(String sceneFileName) throws SceneCompileException {
        File sceneFile = new File(srcDir, sceneFileName);
        Handler handler = new Handler(sceneFileName);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Namespace awareness supplies the URI and local name that startElement looks up.
            // Without it the lookup would not find the mapping.
            factory.newSAXParser().parse(sceneFile, handler);
        } catch (SAXParseException e) {
            // This also catches the exceptions the handler throws with its locator, so those
            // messages carry the scene line too.
            throw new SceneCompileException(sceneFile + ":" + e.getLineNumber() + ": " + e.getMessage(), e);
        } catch (Exception e) {
            throw new SceneCompileException(sceneFile + ": " + e.getMessage(), e);
        }
        // The name keeps its extension, e.g. "main.scene" is written as "main.scene.js"; a
        // subfolder in the name is kept under outDir.
        File outFile = new File(outDir, sceneFileName + ".js");
        try {
            // Needed when the scene name holds subfolders that don't exist yet under outDir.
            Files.createParentDirs(outFile);
            Files.write(handler.script.toString(), outFile, Charsets.UTF_8);
        } catch (Exception e) {
            throw new SceneCompileException(outFile + ": " + e.getMessage(), e);
        }
    }

    public static class SceneCompileException extends Exception {
        private static final long serialVersionUID = 1L;

        public SceneCompileException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** An open element: a component (var set) or a property element (property set). */
    private static class Node {
        /**
         * Set only for components; property elements leave it null, and endElement uses that to
         * tell the two kinds apart.
         */
        String var;
        /**
         * Kept so a child property element can check that its prefix names this component.
         */
        String localName;
        String property;
        String attributes;
        /**
         * Variables of the components directly inside a property element, in document order.
         */
        List<String> values = new ArrayList<String>();
    }

    private class Handler extends DefaultHandler {
        private StringBuilder script = new StringBuilder();
        private LinkedList<Node> stack = new LinkedList<Node>();
        private Locator locator;
        /**
         * Next variable number; a new Handler per run makes every script start at c0.
         */
        private int count;
        private String sceneFileName;

        Handler(String sceneFileName) {
            this.sceneFileName = sceneFileName;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startDocument() {
            script.append("/* TAU scene compiled from ").append(sceneFileName).append(" */\n");
            script.append("(function () {\n");
        }

        @Override
        public void endDocument() {
            // The root element has no parent, so it can't be a property element and is always
            // component c0.
            script.append("\treturn c0;\n})\n");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            // Property elements go through the same lookup, so they need a mapped namespace too.
            String pkg = namespaceMappings.get(uri);
            if (pkg == null) {
                throw new SAXParseException("element '" + qName + "' has an unmapped namespace '" + uri + "'", locator);
            }
            Node parent = stack.peek();
            Node node = new Node();
            node.localName = localName;
            int dot = localName.indexOf('.');
            if (dot >= 0) {
                // E.g. "Button.style" passes only directly inside a Button component; inside
                // another property element, or under a different component, the parse fails.
                if (parent == null || parent.var == null || !localName.substring(0, dot).equals(parent.localName)) {
                    throw new SAXParseException("property element '" + qName + "' is not inside a '"
                            + localName.substring(0, dot) + "' element", locator);
                }
                node.property = localName.substring(dot + 1);
                // Kept for the case where the property element holds no components.
                node.attributes = toObject(atts);
            } else {
                // Post-increment: the first component gets c0 and the next c1.
                node.var = "c" + count++;
                script.append("\tvar ").append(node.var).append(" = new ").append(pkg).append('.').append(localName)
                        .append('(').append(toObject(atts)).append(");\n");
            }
            // Both kinds are pushed, so every endElement pops the node its startElement made.
            stack.push(node);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            Node node = stack.pop();
            Node parent = stack.peek();
            if (node.property != null) {
                String value;
                // E.g. no children gives the attribute object {"a": "1"}, one child c2 gives c2,
                // and children c2 and c3 give List.toString's "[c2, c3]", which is also a
                // JavaScript array literal.
                if (node.values.isEmpty()) {
                    value = node.attributes;
                } else if (node.values.size() == 1) {
                    value = node.values.get(0);
                } else {
                    value = node.values.toString();
                }
                // parent.var is non-null here because startElement accepts a property element only
                // under a component.
                script.append('\t').append(parent.var).append('.').append(node.property).append(" = ").append(value)
                        .append(";\n");
            } else if (parent != null && parent.property != null) {
                // A component inside a property element becomes part of the property value instead
                // of being added with add().
                parent.values.add(node.var);
            } else if (parent != null) {
                // The root has no parent and emits nothing here; endDocument returns it.
                script.append('\t').append(parent.var).append(".add(").append(node.var).append(");\n");
            }
        }

        /**
         * Attribute prefixes are dropped and every value stays a quoted string, e.g. text="Hi"
         * id="x" gives {"text": "Hi", "id": "x"}.
         */
        private String toObject(Attributes atts) {
            StringBuilder sb = new StringBuilder("{");
            for (int i = 0; i < atts.getLength(); i++) {
                // A length above 1 means an entry already follows the brace, so a separator is
                // needed.
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(JSONObject.quote(atts.getLocalName(i))).append(": ").append(JSONObject.quote(atts.getValue(i)));
            }
            return sb.append('}').toString();
        }
    }
}
