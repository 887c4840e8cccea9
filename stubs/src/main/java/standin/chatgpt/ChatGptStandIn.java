// Stand-in for the chat-completion server used by this project's runs and tests (no language model
// can run here): it answers POST /chat/text in the form the program reads, composing the reply
// from the request's last message, and counts characters as tokens.
package standin.chatgpt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;

public final class ChatGptStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();

    private ChatGptStandIn() {
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.chatgpt.port", 18084);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/chat/text", ChatGptStandIn::chat);
        server.start();
        System.out.println("chat stand-in listening on http://127.0.0.1:" + port);
    }

    static void chat(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        try {
            JsonNode req = JSON.readTree(ex.getRequestBody());
            JsonNode messages = req.path("messages");
            // Only the content of the last message is read, and of the other request fields only
            // maxTokens is used, so earlier turns have no effect on the reply; a chat-completion
            // model answers from the whole conversation.
            String question = messages.size() == 0 ? "" : messages.get(messages.size() - 1).path("content").asText("");
            if (!"POST".equals(ex.getRequestMethod()) || question.isBlank()) {
                throw new IllegalArgumentException("messages must end with a non-empty content");
            }
            String answer = "关于「" + question.strip() + "」：您的问题共" + question.strip().length() + "个字，已收到，稍后为您详细解答。";
            int max = req.path("maxTokens").asInt(1024);
            boolean cut = answer.length() > max;
            answer = cut ? answer.substring(0, max) : answer;
            ObjectNode out = JSON.createObjectNode().put("id", "chatcmpl-" + UUID.randomUUID())
                    .put("object", "chat.completion").put("created", System.currentTimeMillis() / 1000).put("model", "standin");
            ObjectNode choice = out.putArray("choices").addObject().put("index", 0).put("finish_reason", cut ? "length" : "stop");
            choice.putObject("message").put("role", "assistant").put("content", answer);
            out.putObject("usage").put("prompt_tokens", question.length()).put("completion_tokens", answer.length())
                    .put("total_tokens", question.length() + answer.length());
            body = ("data:" + JSON.writeValueAsString(out)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            body = JSON.createObjectNode().put("error", String.valueOf(e.getMessage())).toString().getBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
    }
}
