/*
 * Renders a Graph as one SVG string for display. Nodes sit as boxes in a single row in list order,
 * edges are arrows between box sides labelled with their conditions, and the triggers head the
 * drawing. Config maps turn op and behaviour ids into their remarks, and every piece of text is
 * XML-escaped before it goes in.
 */
package cn.mirevo.scrm.weixin.recommend.common.utils;

import cn.mirevo.scrm.weixin.recommend.common.dto.Condition;
import cn.mirevo.scrm.weixin.recommend.common.dto.Edge;
import cn.mirevo.scrm.weixin.recommend.common.dto.Graph;
import cn.mirevo.scrm.weixin.recommend.common.dto.Node;
import com.kuaike.scrm.dal.activity.entity.BehaviorConf;
import com.kuaike.scrm.dal.activity.entity.OpConf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

public final class GraphSvgsUtils {

    /**
     * Box width and height in pixels, and the horizontal gap between boxes.
     */
    private static final int W = 200;
    private static final int H = 60;
    private static final int GAP = 120;

    private GraphSvgsUtils() {
    }

    /**
     * Draws the graph as SVG: its nodes in a row (the nearest one reached filled), each listing its
     * ops, and its edges as arrows labelled with their conditions; the triggers head the drawing.
     */
    public static String getGraphSvg(Graph g, Map<Integer, OpConf> opConfMap, Map<Integer, BehaviorConf> bConfMap) {
        // A null node list draws an empty row with the trigger line still present.
        List<Node> nodes = g.getNodes() == null ? java.util.Collections.emptyList() : g.getNodes();
        Map<Integer, Integer> x = new HashMap<>();
        for (int i = 0; i < nodes.size(); i++) {
            // Node i starts at 10 + i × 320, so three nodes sit at x 10, 330 and 650. A repeated
            // id keeps the later x, so its boxes overlap.
            x.put(nodes.get(i).getId(), 10 + i * (W + GAP));
        }
        StringBuilder sb = new StringBuilder();
        // The width leaves room for every box and gap: three nodes give 20 + 3 × 320 = 980. The
        // height is 60 + 60 + 40 = 160, which covers the trigger text, the boxes at y 40–100 and
        // the edge labels at y 130.
        sb.append(String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\">",
                20 + nodes.size() * (W + GAP), 60 + H + 40));
        // Defines arrowhead "a", used by each edge's marker-end. refX 10 puts its tip exactly at
        // the line's end.
        sb.append("<defs><marker id=\"a\" markerWidth=\"10\" markerHeight=\"10\" refX=\"10\" refY=\"5\" orient=\"auto\">"
                + "<path d=\"M0,0 L10,5 L0,10 z\" fill=\"black\"/></marker></defs>");
        sb.append(text(10, 20, "trigger: " + conditions(g.getTriggers(), bConfMap)));
        for (Node node : nodes) {
            // Never null, since the loop above put every node's id into x.
            int nx = x.get(node.getId());
            // Only the nearest node reached gets the tinted fill; all others are white.
            boolean reached = Objects.equals(node.getId(), g.getNearestNodeId());
            sb.append(String.format("<rect x=\"%d\" y=\"40\" width=\"%d\" height=\"%d\" fill=\"%s\" stroke=\"black\"/>",
                    nx, W, H, reached ? "#cde" : "white"));
            // Shows each op's remark from opConfMap, or the bare conf id when the map has none.
            // opConfMap itself must not be null.
            String ops = node.getOps() == null ? "" : node.getOps().stream()
                    .map(op -> Objects.toString(opConfMap.get(op.getConfId()) == null ? op.getConfId() : opConfMap.get(op.getConfId()).getRemark()))
                    .collect(Collectors.joining(", "));
            sb.append(text(nx + 5, 60, "#" + node.getId())).append(text(nx + 5, 80, ops));
        }
        if (g.getEdges() != null) {
            for (Edge edge : g.getEdges()) {
                Integer from = x.get(edge.getFromNodeId());
                Integer to = x.get(edge.getToNodeId());
                // Edges whose ends are not drawn nodes are skipped rather than failing.
                if (from != null && to != null) {
                    // The line runs at the boxes' mid-height, y 70, from the right side of the
                    // source to the left side of the target. From node 0 to node 1 that is x 210
                    // to 330; a backward edge runs right to left across boxes.
                    sb.append(String.format("<line x1=\"%d\" y1=\"70\" x2=\"%d\" y2=\"70\" stroke=\"black\" marker-end=\"url(#a)\"/>",
                            from + W, to));
                    // The label sits just right of the source box and below the row.
                    sb.append(text(from + W + 5, 130, conditions(edge.getConditions(), bConfMap)));
                }
            }
        }
        return sb.append("</svg>").toString();
    }

    /**
     * Each condition becomes its behaviour's remark, or its raw id, followed by its expressions
     * joined with " and ". Conditions are separated by "; ", and a null list gives an empty
     * string.
     */
    private static String conditions(List<Condition> conditions, Map<Integer, BehaviorConf> bConfMap) {
        return conditions == null ? "" : conditions.stream().map(c -> {
            BehaviorConf conf = bConfMap.get(c.getBehaviorConfId());
            String exps = c.getExps() == null ? "" : c.getExps().stream().map(Object::toString).collect(Collectors.joining(" and "));
            return (conf == null ? String.valueOf(c.getBehaviorConfId()) : conf.getRemark()) + " " + exps;
        }).collect(Collectors.joining("; "));
    }

    private static String text(int x, int y, String s) {
        // escapeXml10 keeps remarks containing <, & or quotes from breaking the SVG. The
        // coordinates are formatted ints, so they need no escaping.
        return String.format("<text x=\"%d\" y=\"%d\" font-size=\"12\">%s</text>", x, y, StringEscapeUtils.escapeXml10(s));
    }
}
