/*
 * Builds a Discord webhook payload from embeds and POSTs it. Each EmbedObject is a fluent builder
 * writing into its own Gson object, and addEmbed queues it in a list. execute reads that list when
 * it is called and wraps every queued embed in one "embeds" array. An embed added after execute is
 * only sent by a later execute call.
 */
package one.crafters.craftersplayerheads.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class DiscordWebhook {

    private final String url;
    /**
     * Insertion order is kept, so embeds appear in the payload in the order they were added.
     */
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        this.embeds.add(embed);
    }

    // POSTs {"embeds":[...]} as JSON. An error status throws, as a failed connection does.
    public void execute() throws IOException {
        JsonArray embedArray = new JsonArray();
        for (EmbedObject embed : embeds) {
            embedArray.add(embed.json);
        }
        JsonObject json = new JsonObject();
        json.add("embeds", embedArray);

        // A malformed URL throws MalformedURLException, which is an IOException, so callers handle
        // it like a failed connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Without this, HttpURLConnection refuses getOutputStream with a ProtocolException, and no
        // body could be written.
        connection.setDoOutput(true);
        // Closing the stream before asking for the status means the whole body has been sent when
        // the response is read.
        try (OutputStream stream = connection.getOutputStream()) {
            stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns error codes rather than throwing, so a 500 answer reaches the
        // check below as 500.
        int status = connection.getResponseCode();
        connection.disconnect();
        // Discord's usual 204 passes, while any redirect or error, such as 500, throws "Discord
        // webhook answered HTTP 500".
        if (status >= 300) {
            throw new IOException("Discord webhook answered HTTP " + status);
        }
    }

    public static class EmbedObject {

        private final JsonObject json = new JsonObject();
        /**
         * Fields are kept in their own array so that addField can append to it and attach it
         * again.
         */
        private final JsonArray fields = new JsonArray();

        /**
         * Replaces any earlier author; if every part is empty, it sends an empty author object.
         */
        public EmbedObject setAuthor(String name, String url, String icon) {
            JsonObject author = new JsonObject();
            addIfNotEmpty(author, "name", name);
            addIfNotEmpty(author, "url", url);
            addIfNotEmpty(author, "icon_url", icon);
            json.add("author", author);
            return this;
        }

        public EmbedObject setDescription(String description) {
            addIfNotEmpty(json, "description", description);
            return this;
        }

        /**
         * Unlike the other setters, this does not skip empty strings. Fields keep call order, so a
         * "Changes:" field added first stays first.
         */
        public EmbedObject addField(String name, String value, boolean inline) {
            JsonObject field = new JsonObject();
            field.addProperty("name", name);
            field.addProperty("value", value);
            field.addProperty("inline", inline);
            fields.add(field);
            // Adding the same array again only replaces the key, so the "fields" key appears from
            // the first field onward.
            json.add("fields", fields);
            return this;
        }

        public EmbedObject setFooter(String text, String icon) {
            JsonObject footer = new JsonObject();
            addIfNotEmpty(footer, "text", text);
            addIfNotEmpty(footer, "icon_url", icon);
            json.add("footer", footer);
            return this;
        }

        // Discord refuses empty strings, such as an empty URL, so they are left out.
        private static void addIfNotEmpty(JsonObject object, String key, String value) {
            if (value != null && !value.isEmpty()) {
                object.addProperty(key, value);
            }
        }
    }
}
