// Part of the stand-in replacement for the app's backend, which can't be had here.
// Notifications, offers and complaints: getNotifications, markNotificationAsRead, getOffers (and the
// offer images this server draws itself at /offers/<id>.png), postComplaint, getComplaints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static backend.State.i;
import static backend.State.s;

final class Inbox {
    static final List<String> COMPLAINT_TYPES = Arrays.asList("Recharge", "Wallet", "Account", "Other");

    private Inbox() { }

    static void register(Backend b) {
        State st = b.st;
        b.on("getNotifications", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject n : newestFirst(st, "notifications", "dateSent")) {
                if (i(n, "userId") != i(r.user, "id")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("notificationId", s(n, "notificationId"));
                o.addProperty("title", s(n, "title"));
                o.addProperty("message", s(n, "message"));
                o.addProperty("dateSent", n.get("dateSent").getAsLong());
                o.addProperty("status", s(n, "status"));
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("markNotificationAsRead", r -> {
            List<String> ids = Arrays.asList(r.opt("notificationId").split("\\s*,\\s*"));
            for (JsonObject n : st.objects("notifications"))
                if (i(n, "userId") == i(r.user, "id") && ids.contains(s(n, "notificationId"))) n.addProperty("status", "READ");
            JsonObject o = Accounts.ok();
            o.addProperty("unreadCount", String.valueOf(st.unreadCount(r.user)));
            return o;
        });
        b.on("getOffers", r -> {
            long now = State.now();
            JsonArray data = new JsonArray();
            for (JsonObject offer : newestFirst(st, "offers", "dateCreated")) {
                if (i(offer, "countryId") != i(r.user, "countryId") || offer.get("validTill").getAsLong() < now) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", s(offer, "id"));
                o.addProperty("image", "http://" + r.host + "/offers/" + s(offer, "id") + ".png");
                o.addProperty("title", s(offer, "title"));
                o.addProperty("validTill", offer.get("validTill").getAsLong());
                o.addProperty("dateCreated", offer.get("dateCreated").getAsLong());
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
        b.on("postComplaint", r -> {
            String type = r.need("complaintType"), message = r.need("message");
            if (!COMPLAINT_TYPES.contains(type)) throw new Backend.Fail("406", "Unknown complaint type " + type + ".");
            int id = 1;
            for (JsonObject c : st.objects("complaints")) id = Math.max(id, i(c, "complaintId") + 1);
            JsonObject c = new JsonObject();
            c.addProperty("complaintId", id);
            c.addProperty("userId", i(r.user, "id"));
            c.addProperty("complaintType", type);
            c.addProperty("message", message);
            c.addProperty("dateCreated", State.now());
            c.addProperty("status", "Open");
            st.list("complaints").add(c);
            JsonObject o = Accounts.ok();
            o.addProperty("complaintId", String.valueOf(id));
            return o;
        });
        b.on("getComplaints", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : newestFirst(st, "complaints", "dateCreated")) {
                if (i(c, "userId") != i(r.user, "id")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("complaintId", s(c, "complaintId"));
                o.addProperty("complaintType", s(c, "complaintType"));
                o.addProperty("message", s(c, "message"));
                o.addProperty("dateCreated", c.get("dateCreated").getAsLong());
                o.addProperty("status", s(c, "status"));
                data.add(o);
            }
            JsonObject o = Accounts.ok();
            o.add("data", data);
            return o;
        });
    }

    private static List<JsonObject> newestFirst(State st, String list, String timeKey) {
        List<JsonObject> out = st.objects(list);
        out.sort((x, y) -> Long.compare(y.get(timeKey).getAsLong(), x.get(timeKey).getAsLong()));
        return out;
    }

    /** A banner for the offer, drawn in its colour (diagonal stripes, white frame); null if no such offer. */
    static byte[] offerImage(State st, String id) {
        JsonObject offer = st.find("offers", "id", id);
        if (offer == null) return null;
        int w = 480, h = 200, base = Integer.parseInt(s(offer, "color").isEmpty() ? "3366CC" : s(offer, "color"), 16);
        int light = blend(base, 0xFFFFFF, 0.25);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                boolean frame = x < 6 || y < 6 || x >= w - 6 || y >= h - 6;
                px[y * w + x] = frame ? 0xFFFFFF : ((x + y) / 24) % 2 == 0 ? base : light;
            }
        return png(w, h, px);
    }

    private static int blend(int a, int b, double t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** Minimal truecolour PNG encoder (IHDR, one IDAT, IEND). */
    static byte[] png(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write(p >> 16 & 255);
                        z.write(p >> 8 & 255);
                        z.write(p & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream hdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(hdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", hdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
