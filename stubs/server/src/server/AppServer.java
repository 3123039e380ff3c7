/*
 * Stands in for the app's real server, which cannot be had here: a small working replacement on
 * the JDK's HttpServer with org.json (from the android-all jar on the test class path). State is
 * kept in memory. The catalogue (products, vouchers, payments, menus, settings, pages, seeded
 * accounts) is read from catalog.json beside this file, which stands in for the server's data.
 *
 * Seeded accounts: demo / demo123 (balance Rp 500.000, no PIN), budi / budi123 (Rp 150.000,
 * PIN 123456), blokir / blokir123 (blocked: login answers "Akun anda diblokir"), baru / baru123
 * (unverified: "get" answers error_code "unverified"). The catalogue is public: its "splash"
 * (active, timeout, days) and "maintenance" (a message that refuses every signed-in request while
 * it is not empty) are the server's switches.
 *
 * PIN: an account has at most one server PIN of 4-6 digits. get-app-config (with a valid token)
 * and the "account" and "account_details" sections carry pin_enabled and pin_length. pin_enabled
 * is true when the account has a PIN and its setting "pin_transaction" is on (the default); then
 * validate-pin checks it and "order" requires the "pin" param. pin_length is the PIN's length,
 * or config max_pin_length (6) while there is none.
 *
 * Codes: pre-register sends 5 digits, request_pin_verification_code 6, payment_captcha 4 (drawn
 * in its image). lastCode(destination) returns the last one sent to a phone number (any form),
 * an email address, or "captcha". A WhatsApp pre-register from a device with an FCM token
 * (app_reg_id) goes through the centre number instead: the answer carries center_number, and the
 * code comes back as a push whose "token" is Base64 of "code:token"; lastPush(app_reg_id) returns
 * the last such payload.
 *
 * Orders paid from the balance take it at once and read "process" the first time, "success"
 * from the next read on; other payment methods leave them "unpaid", and cancel_transaction
 * turns those "cancelled". Inquiry vouchers (Cek Tagihan, Cek Paket) answer at once with
 * ppob_product or product_choices. save-print-time keeps when a transaction's receipt was last
 * printed (its printed_at).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public final class AppServer {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[a-z]+";
    private final HttpServer http;
    public final JSONObject cat;
    final Map<String, JSONObject> accounts = new LinkedHashMap<>(), tokens = new HashMap<>(), products = new LinkedHashMap<>(),
            payments = new LinkedHashMap<>(), pending = new HashMap<>();
    final Map<Integer, JSONObject> providers = new LinkedHashMap<>(), vouchers = new LinkedHashMap<>();
    final List<JSONObject> deposits = new ArrayList<>(), trxs = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>(), verified = new HashMap<>(), captchas = new HashMap<>(), pushes = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    final Sections sections = new Sections(this);
    String base;

    private AppServer(int port) throws Exception {
        try (InputStream in = AppServer.class.getResourceAsStream("catalog.json")) {
            cat = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Accounts are rebuilt from catalog.json on every start(). Registrations, balances, PINs
        // and transactions made while the server runs are gone once it stops.
        for (JSONObject a : list(cat.getJSONArray("accounts")))
            accounts.put(a.getString("username").toLowerCase(), copy(a).put("settings", new JSONObject()).put("created", now()));
        // Vouchers carry the product and provider fields ProductModel reads, and their defaults.
        for (JSONObject p : list(cat.getJSONArray("products"))) {
            products.put(p.getString("id"), p);
            p.getJSONObject("form").put("name", p.getString("name"));
            for (JSONObject pr : list(p.getJSONArray("providers"))) {
                providers.put(pr.getInt("id"), pr.put("product_id", p.getString("id")));
                for (JSONObject v : list(pr.getJSONArray("vouchers"))) {
                    v.put("product_id", p.getString("id")).put("product_name", p.getString("name"))
                            .put("provider_id", pr.getInt("id")).put("provider_name", pr.getString("name"));
                    for (Object[] d : new Object[][]{{"status", 1}, {"min_quantity", 1}, {"max_quantity", 1},
                            {"delivery_type", 0}, {"weight", 0}, {"redirect_url", ""}, {"description", ""}, {"inquiry", ""}})
                        if (!v.has((String) d[0])) v.put((String) d[0], d[1]);
                    vouchers.put(v.getInt("id"), v);
                }
            }
        }
        for (JSONObject m : list(cat.getJSONArray("payments"))) payments.put(m.getString("id"), m);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public static AppServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            AppServer s = new AppServer(port);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to a phone number, an email address, or "captcha"; null if none. */
    public synchronized String lastCode(String destination) {
        return codes.get(dest(destination));
    }

    /** The "token" of the last push sent to a device's app_reg_id; null if none. */
    public synchronized String lastPush(String appRegId) {
        return pushes.get(appRegId);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        byte[] out;
        Object r;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type"), host = ex.getRequestHeaders().getFirst("Host");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            synchronized (this) {
                base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + "/";
                r = route(path, p);
            }
            if (r == null) {
                status = 404;
                r = fail("Alamat tidak dikenal: " + path);
            }
        } catch (Exception e) {
            status = 500;
            r = new JSONObject(Map.of("success", false, "message", "Kesalahan server: " + e));
        }
        out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png"
                : r instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(i < 0 ? "" : kv.substring(i + 1), StandardCharsets.UTF_8));
            }
    }

    /** Text parts become params; a file part becomes its name with its size in bytes. */
    private static void multipart(byte[] body, String ct, Map<String, String> p) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) continue;
            String head = part.substring(0, h), data = part.substring(h + 4).replaceAll("\r\n$", "");
            p.put(head.substring(n + 6, head.indexOf('"', n + 6)), head.contains("filename=") ? String.valueOf(data.length())
                    : new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) throws Exception {
        String[] seg = path.split("/");
        if (path.startsWith("images/")) return image(path.substring(7).replace(".png", ""), p);
        if (path.startsWith("page/") && cat.getJSONObject("pages").has(path.substring(5))) {
            JSONObject pg = cat.getJSONObject("pages").getJSONObject(path.substring(5));
            return html(pg.getString("title"), pg.getString("content"));
        }
        if (path.startsWith("blog/"))
            for (JSONObject b : list(cat.getJSONArray("posts")))
                if (path.equals("blog/" + b.getInt("id")))
                    return html(b.getString("title"), "<img src=\"" + url(b.getString("image")) + "\" width=\"100%\">" + b.getString("content"));
        if (path.startsWith("akun/deposit/view/")) return depositPage(num(seg[seg.length - 1]));
        switch (path) {
            case "get-app-config": return res(config(account(p)));
            case "login": return login(p);
            case "register-terms": return res(obj("tos", url("page/tos"), "privacy_policy", url("page/privacy-policy")));
            case "pre-register": return preRegister(p);
            case "register": return register(p);
        }
        JSONObject acc = account(p);
        if (acc == null) return fail("Token tidak benar, silakan login kembali.");
        if (!cat.optString("maintenance").isEmpty()) return fail(cat.getString("maintenance"));
        if (seg.length == 4 && seg[0].equals("payment") && seg[2].equals("deposit")) return confirmDeposit(acc, seg[1], num(seg[3]), p);
        if (path.equals("verification")) return verificationPage(acc);
        if (path.matches("verification/send/(ktp|selfie)")) {
            if (num(s(p, "image")) == 0) return fail("Foto belum dipilih");
            acc.put("verify_" + seg[2], date(now()));
            return ok("Foto " + (seg[2].equals("ktp") ? "KTP" : "selfie") + " terkirim, verifikasi diproses maksimal 1x24 jam");
        }
        switch (path) {
            case "get":
                if (acc.optBoolean("unverified"))
                    return obj("success", false, "error_code", "unverified", "message", "Silakan verifikasi akun kamu terlebih dahulu");
                return sections.get(acc, p);
            case "validate-pin":
                if (acc.getString("pin").isEmpty()) return fail("PIN belum dibuat");
                return acc.getString("pin").equals(s(p, "pin")) ? ok("PIN benar") : fail("PIN yang kamu masukkan salah");
            case "order": return order(acc, p);
            case "product-choice": return productChoice(acc, p);
            case "deposit": return deposit(acc, p);
            case "cancel_deposit": {
                JSONObject d = sections.own(deposits, acc, num(s(p, "id")));
                if (d == null || !d.getString("status").equals("pending")) return fail("Deposit ini tidak bisa dibatalkan");
                d.put("status", "cancelled");
                return ok("Deposit #" + d.getInt("id") + " dibatalkan");
            }
            case "cancel_transaction": {
                JSONObject t = sections.own(trxs, acc, num(s(p, "id")));
                if (t == null || !t.getString("status").equals("unpaid")) return fail("Transaksi ini tidak bisa dibatalkan");
                t.put("status", "cancelled");
                return ok("Transaksi " + String.format("TRX%06d", t.getInt("id")) + " dibatalkan");
            }
            case "save-print-time": {
                JSONObject t = sections.own(trxs, acc, num(s(p, "id")));
                if (t == null) return fail("Transaksi tidak ditemukan");
                t.put("printed_at", now());
                return ok("Struk " + String.format("TRX%06d", t.getInt("id")) + " dicetak pada " + date(now()));
            }
            case "send-feedback": return feedback(acc, p);
            case "change-pin": return changePin(acc, p);
            case "change-password": {
                String pw = s(p, "new_password");
                if (!acc.getString("password").equals(s(p, "current_password"))) return fail("Password saat ini salah");
                if (pw.length() < 6 || pw.length() > 32) return fail("Password baru harus 6-32 karakter");
                if (pw.equals(acc.getString("password"))) return fail("Password baru harus berbeda dari password lama");
                acc.put("password", pw);
                return ok("Password berhasil diubah");
            }
            case "update-security":
                if (!s(p, "otp").matches("email|sms|none")) return fail("Pilihan OTP tidak dikenal");
                acc.put("otp", s(p, "otp")).put("login_notify", s(p, "login_notify").equals("1"))
                        .put("password_verify", s(p, "password_verify").equals("yes"));
                return ok("Pengaturan keamanan disimpan");
        }
        return null;
    }

    // ---- accounts ----

    /** The account the base params name, or null when the token is unknown or not theirs. */
    JSONObject account(Map<String, String> p) throws Exception {
        JSONObject acc = tokens.get(s(p, "auth_token"));
        return acc != null && acc.getString("username").equalsIgnoreCase(s(p, "auth_username")) ? acc : null;
    }

    JSONObject config(JSONObject acc) throws Exception {
        JSONObject c = copy(cat.getJSONObject("config"));
        return c.put("home_bg_image_url", url(c.getString("home_bg_image_url"))).put("pin_enabled", acc != null && pinEnabled(acc))
                .put("pin_length", acc != null ? pinLength(acc) : c.getInt("max_pin_length"));
    }

    boolean pinEnabled(JSONObject acc) throws Exception {
        return !acc.getString("pin").isEmpty() && sections.setting(acc, "pin_transaction").equals("true");
    }

    int pinLength(JSONObject acc) throws Exception {
        return acc.getString("pin").isEmpty() ? cat.getJSONObject("config").getInt("max_pin_length") : acc.getString("pin").length();
    }

    /** The account with this username, email or phone number. */
    JSONObject find(String login) throws Exception {
        for (JSONObject a : accounts.values())
            if (a.getString("username").equalsIgnoreCase(login) || a.getString("email").equalsIgnoreCase(login) || a.getString("phone").equals(dest(login)))
                return a;
        return null;
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject acc = find(s(p, "username").trim());
        if (acc == null || !acc.getString("password").equals(s(p, "password"))) return fail("Username atau password salah");
        if (acc.optBoolean("blocked")) return fail("Akun anda diblokir");
        String token = hex(16);
        tokens.put(token, acc);
        return ok("Selamat datang, " + acc.getString("name"), "results", obj("auth_username", acc.getString("username"), "auth_token", token));
    }

    /** Without "code" it sends a code to the phone or email; with "code" and "token" it checks it. */
    private JSONObject preRegister(Map<String, String> p) throws Exception {
        boolean wa = p.containsKey("phone");
        String key = wa ? "phone" : "email", to = dest(s(p, key));
        if (wa ? to.length() < 10 || to.length() > 14 : !to.matches(EMAIL)) return fail(wa ? "Nomor WhatsApp tidak valid" : "Alamat email tidak valid");
        if (find(to) != null) return fail(wa ? "Nomor WhatsApp sudah terdaftar" : "Email sudah terdaftar");
        if (!p.containsKey("code")) {
            String code = digits(5), token = hex(12);
            // The code is never delivered by SMS, email or WhatsApp, even though the answer says
            // "dikirim". It is only kept here for lastCode and in pending for the check.
            codes.put(to, code);
            pending.put(token, obj("to", to, "code", code));
            if (wa && !s(p, "app_reg_id").isEmpty()) {
                // No push is sent through Firebase. The Base64 payload is only stored for lastPush
                // to return.
                pushes.put(s(p, "app_reg_id"), Base64.getEncoder().encodeToString((code + ":" + token).getBytes(StandardCharsets.UTF_8)));
                // "message" is the text the user sends to the centre.
                return ok("DAFTAR " + to, "center_number", cat.getString("wa_center"),
                        "help_messages", obj("top", "Kirim pesan di bawah ini lewat WhatsApp dari nomor " + to + ".",
                                "bottom", "Kode verifikasi terisi sendiri setelah pesan kamu diterima."), "timeout", 120);
            }
            return res(obj(key, to, "token", token, "message", "Kode verifikasi dikirim ke " + (wa ? "WhatsApp " : "email ") + to));
        }
        JSONObject req = pending.get(s(p, "token"));
        if (req == null || !req.getString("to").equals(to)) return fail("Kode kedaluwarsa, kirim ulang kode");
        if (!req.getString("code").equals(s(p, "code").trim())) return fail("Kode verifikasi salah");
        pending.remove(s(p, "token"));
        String token = hex(16);
        verified.put(token, to);
        return ok("Verifikasi berhasil", "results", obj(key, to, "token", token));
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String user = s(p, "username").trim(), email = s(p, "email").trim().toLowerCase(), phone = dest(s(p, "phone"));
        String pin = s(p, "pin").trim(), ref = s(p, "ref").trim().toLowerCase(), pw = s(p, "password");
        String pt = s(p, "ptoken").isEmpty() ? s(p, "phone_token") : s(p, "ptoken"), et = s(p, "etoken").isEmpty() ? s(p, "email_token") : s(p, "etoken");
        if (!user.matches("\\w{4,32}")) return fail("Username harus 4-32 huruf, angka atau garis bawah");
        if (accounts.containsKey(user.toLowerCase())) return fail("Username sudah dipakai");
        if (!email.matches(EMAIL)) return fail("Alamat email tidak valid");
        if (find(email) != null) return fail("Email sudah terdaftar");
        if (phone.length() < 10 || phone.length() > 14) return fail("Nomor WhatsApp tidak valid");
        if (find(phone) != null) return fail("Nomor WhatsApp sudah terdaftar");
        if (pw.length() < 6 || pw.length() > 32) return fail("Password harus 6-32 karakter");
        if (!pin.matches("(\\d{4,6})?")) return fail("PIN harus 4-6 angka");
        if (!ref.isEmpty() && !accounts.containsKey(ref)) return fail("Kode referral tidak ditemukan");
        if (pt.isEmpty() && et.isEmpty()) return fail("Verifikasi nomor WhatsApp atau email terlebih dahulu");
        if (!pt.isEmpty() && !phone.equals(verified.get(pt))) return fail("Nomor WhatsApp belum terverifikasi, ulangi verifikasi");
        if (!et.isEmpty() && !email.equals(verified.get(et))) return fail("Email belum terverifikasi, ulangi verifikasi");
        verified.remove(pt);
        verified.remove(et);
        accounts.put(user.toLowerCase(), obj("username", user, "password", pw, "name", user, "email", email, "phone", phone,
                "address", s(p, "address"), "pin", pin, "balance", 0, "ref", ref, "settings", new JSONObject(), "created", now()));
        return ok("Pendaftaran berhasil, silakan masuk", "results", obj("username", user));
    }

    /** PinTrxActivity sends pin_sms; EditPinActivity sends new_pin with the emailed otp_code. */
    private JSONObject changePin(JSONObject acc, Map<String, String> p) throws Exception {
        boolean otp = !p.containsKey("pin_sms");
        String pin = s(p, otp ? "new_pin" : "pin_sms");
        if (otp && !s(p, "old_pin").isEmpty() && !s(p, "old_pin").equals(acc.getString("pin"))) return fail("PIN lama salah");
        if (otp && (s(p, "otp_code").isEmpty() || !s(p, "otp_code").equals(acc.optString("pin_code")))) return fail("Kode OTP salah");
        if (!pin.matches("\\d{4,6}")) return fail("PIN harus 4-6 angka");
        acc.put("pin", pin).remove("pin_code");
        return ok("PIN transaksi berhasil disimpan");
    }

    // ---- orders ----

    private JSONObject order(JSONObject acc, Map<String, String> p) throws Exception {
        JSONObject v = vouchers.get(num(s(p, "voucher_id")));
        if (v == null) return fail("Produk tidak ditemukan");
        if (v.getInt("status") != 1) return fail(v.getString("name") + " sedang gangguan, coba lagi nanti");
        JSONObject form = products.get(v.getString("product_id")).getJSONObject("form"), prov = providers.get(v.getInt("provider_id"));
        int qty = Math.max(1, num(s(p, "quantity")));
        String phone = s(p, "phone").trim(), cid = s(p, "id_plgn").trim(), target = cid.isEmpty() ? phone : cid;
        if (qty < v.getInt("min_quantity") || qty > v.getInt("max_quantity"))
            return fail("Jumlah pembelian harus " + v.getInt("min_quantity") + " sampai " + v.getInt("max_quantity"));
        if (form.optBoolean("phone_required") && dest(phone).length() < 10) return fail("Nomor HP tidak valid");
        if (form.has("customer_id_label") && cid.isEmpty()) return fail(form.getString("customer_id_label") + " wajib diisi");
        if (prov.has("prefix") && sections.providerOf(phone, v.getString("product_id")) != prov)
            return fail("Nomor " + phone + " bukan nomor " + prov.getString("name"));
        if ((prov.has("check_info") || v.getString("inquiry").equals("bill")) && sections.customer(cid) == null)
            return fail("ID Pelanggan " + cid + " tidak ditemukan");
        if (v.has("bill_of") && (!v.getString("bill_of").equals(cid) || sections.customer(cid).getLong("bill") == 0))
            return fail("Tagihan ini sudah dibayar");
        long subtotal = v.getLong("price") * qty, shipping = 0, discount = 0;
        JSONObject ship = null;
        if (v.getInt("delivery_type") != 0) {
            JSONArray costs = sections.shippingCosts(v, num(s(p, "shipping[province_id]")), num(s(p, "shipping[city_id]")), qty);
            if (costs == null || s(p, "shipping[address]").trim().isEmpty()) return fail("Alamat pengiriman belum lengkap");
            for (JSONObject c : list(costs)) if (c.getString("id").equals(s(p, "shipping[courier_id]"))) ship = c;
            if (ship == null) return fail("Pilih kurir pengiriman");
            shipping = ship.getLong("cost");
            ship = obj("courier_id", ship.getString("id"), "courier", ship.getString("name"), "etd", ship.getString("etd"));
            for (String k : new String[]{"name", "phone", "address", "province_id", "city_id", "postal_code"}) ship.put(k, s(p, "shipping[" + k + "]"));
        }
        String code = s(p, "coupon_code").trim().toUpperCase();
        if (!code.isEmpty()) {
            JSONObject c = sections.coupon(code);
            String why = c == null ? "Kupon " + code + " tidak ditemukan" : sections.couponProblem(c, v, subtotal);
            if (why != null) return fail(why);
            discount = sections.discount(c, subtotal);
        }
        String pay = s(p, "payment").isEmpty() ? "balance" : s(p, "payment");
        JSONObject pm = payments.get(pay);
        if (form.has("allowed_payments") && !form.getJSONArray("allowed_payments").toString().contains("\"" + pay + "\""))
            return fail("Metode pembayaran tidak tersedia untuk produk ini");
        if (!pay.equals("balance") && (pm == null || pm.optString("status").equals("off"))) return fail("Metode pembayaran tidak tersedia");
        if (pinEnabled(acc) && !acc.getString("pin").equals(s(p, "pin"))) return fail("PIN transaksi salah");
        // The same voucher to the same number on the same day asks for confirmation (confirm=1).
        if (!s(p, "confirm").equals("1") && v.getString("inquiry").isEmpty())
            for (JSONObject t : trxs)
                if (t.get("account") == acc && t.getInt("voucher_id") == v.getInt("id") && t.getString("target").equals(target)
                        && date(t.getLong("created")).startsWith(date(now()).substring(0, 10)))
                    return obj("success", true, "status", false, "message", "Transaksi " + v.getString("name") + " ke " + target
                            + " sudah pernah dilakukan pada " + date(t.getLong("created")) + ". Lanjutkan transaksi?");
        long total = subtotal - discount + shipping;
        if (pm == null && total > acc.getLong("balance")) return fail("Saldo kamu tidak mencukupi. Sisa saldo " + rp(acc.getLong("balance")));
        JSONObject t = newTrx(acc, v, qty, cid, phone, pm, total).put("discount", discount).put("coupon_code", code)
                .put("shipping_cost", shipping).put("shipping", ship == null ? JSONObject.NULL : ship).put("sms_notification", s(p, "sms_notification"));
        return obj("success", true, "status", true, "message", pm == null ? "Transaksi sedang diproses"
                : "Silakan bayar " + rp(total + t.getLong("fee")) + " via " + pm.getString("name"), "results", obj("id", t.getInt("id")));
    }

    /** Paid from the balance a transaction starts "process"; with another method it waits "unpaid". */
    JSONObject newTrx(JSONObject acc, JSONObject v, int qty, String cid, String phone, JSONObject pm, long total) throws Exception {
        JSONObject t = obj("id", trxs.size() + 1, "account", acc, "voucher_id", v.getInt("id"), "customer_id", cid, "phone", phone,
                "target", cid.isEmpty() ? phone : cid, "quantity", qty, "price", v.getLong("price"), "discount", 0, "coupon_code", "",
                "shipping_cost", 0, "total", total, "payment", pm == null ? "balance" : pm.getString("id"), "fee", pm == null ? 0 : fee(pm, total),
                "status", pm == null ? "process" : "unpaid", "created", now(), "sn", "");
        if (pm == null) acc.put("balance", acc.getLong("balance") - total);
        trxs.add(t);
        return t;
    }

    /** A package picked from an inquiry's product_choices is bought with the balance. */
    private JSONObject productChoice(JSONObject acc, Map<String, String> p) throws Exception {
        JSONObject t = sections.own(trxs, acc, num(s(p, "transaction_id"))), v = null;
        if (t == null) return fail("Transaksi tidak ditemukan");
        for (JSONObject c : list(sections.choices(t).getJSONArray("items"))) if (c.getString("id").equals(s(p, "id"))) v = vouchers.get(num(s(p, "id")));
        if (v == null) return fail("Pilihan tidak tersedia");
        if (v.getLong("price") > acc.getLong("balance")) return fail("Saldo kamu tidak mencukupi. Sisa saldo " + rp(acc.getLong("balance")));
        return obj("success", true, "transaction_id", newTrx(acc, v, 1, "", t.getString("phone"), null, v.getLong("price")).getInt("id"));
    }

    // ---- deposits ----

    private JSONObject deposit(JSONObject acc, Map<String, String> p) throws Exception {
        JSONObject terms = cat.getJSONObject("deposit_terms"), pm = payments.get(s(p, "payment"));
        long amount = num(s(p, "amount").replaceAll("\\D", "")), min = terms.getLong("min"), max = terms.getLong("max");
        if (!terms.getBoolean("allow_deposit")) return refuse("Deposit sedang tidak tersedia");
        if (pm == null || pm.optString("status").equals("off")) return refuse("Silakan pilih pembayaran.");
        if (amount < min || amount > max) return refuse("Jumlah deposit minimal " + rp(min) + " dan maksimal " + rp(max));
        if (amount % terms.getLong("multiple") != 0) return refuse("Jumlah deposit harus kelipatan " + rp(terms.getLong("multiple")));
        if (amount < pm.getLong("min") || (pm.getLong("max") > 0 && amount > pm.getLong("max")))
            return refuse("Deposit via " + pm.getString("name") + " minimal " + rp(pm.getLong("min"))
                    + (pm.getLong("max") > 0 ? " dan maksimal " + rp(pm.getLong("max")) : ""));
        JSONObject d = obj("id", deposits.size() + 1, "account", acc, "amount", amount, "fee", fee(pm, amount), "payment", pm.getString("id"),
                "status", "pending", "created", now());
        deposits.add(d);
        return obj("success", true, "status", true, "message", "Deposit dibuat, silakan lakukan pembayaran", "results", sections.depositView(d));
    }

    /** Whether the payment's deposits are confirmed without the captcha. */
    boolean directConfirm(String payment) throws Exception {
        return cat.getJSONArray("direct_confirm").toString().contains("\"" + payment + "\"");
    }

    /** "I have paid": banks in direct_confirm confirm at once, the others need the captcha. */
    private JSONObject confirmDeposit(JSONObject acc, String pay, int id, Map<String, String> p) throws Exception {
        JSONObject d = sections.own(deposits, acc, id);
        if (d == null || !d.getString("payment").equals(pay)) return fail("Deposit tidak ditemukan");
        if (!d.getString("status").equals("pending")) return fail("Deposit ini tidak menunggu pembayaran");
        if (!directConfirm(pay)) {
            String code = captchas.remove(s(p, "captcha_token"));
            if (code == null || !code.equals(s(p, "captcha").trim())) return fail("Kode keamanan salah");
        }
        // Nothing checks that money arrived: an own pending deposit is credited as soon as it is
        // claimed, and for banks outside direct_confirm the claim also needs the captcha.
        d.put("status", "success").put("paid_at", now());
        acc.put("balance", acc.getLong("balance") + d.getLong("amount"));
        return ok("Pembayaran deposit #" + id + " diterima, saldo bertambah " + rp(d.getLong("amount")));
    }

    /** A refused deposit: success (the session is fine) with status false and the reason. */
    private static JSONObject refuse(String message) throws Exception {
        return obj("success", true, "status", false, "message", message);
    }

    private JSONObject feedback(JSONObject acc, Map<String, String> p) throws Exception {
        String inv = s(p, "invoice_id");
        JSONObject d = sections.own(deposits, acc, inv.startsWith("DEP") ? num(inv.substring(3)) : 0);
        if (s(p, "message").trim().isEmpty()) return fail("Pesan tidak boleh kosong");
        if (!inv.isEmpty() && d == null) return fail("Invoice " + inv + " tidak ditemukan");
        if (!acc.has("feedback")) acc.put("feedback", new JSONArray());
        acc.getJSONArray("feedback").put(obj("invoice_id", inv, "message", s(p, "message"), "date", date(now())));
        return ok("Komplain" + (inv.isEmpty() ? "" : " untuk " + inv) + " sudah kami terima, tim kami akan menghubungi kamu");
    }

    /** The identity-verification page; its buttons call the app's web bridge ("Android"). */
    private String verificationPage(JSONObject acc) {
        StringBuilder b = new StringBuilder();
        for (String[] id : new String[][]{{"ktp", "KTP", "takePhotoKTP"}, {"selfie", "selfie", "takePhotoSelfie"}}) {
            String sent = acc.optString("verify_" + id[0]);
            b.append("<p>Foto ").append(id[1]).append(": ").append(sent.isEmpty() ? "belum dikirim" : "terkirim " + esc(sent))
                    .append("</p><button onclick=\"Android.").append(id[2]).append("()\">").append(sent.isEmpty() ? "Ambil" : "Ulangi")
                    .append(" foto ").append(id[1]).append("</button>");
        }
        return html("Verifikasi Akun", b.toString());
    }

    private String depositPage(int id) throws Exception {
        if (id < 1 || id > deposits.size()) return null;
        JSONObject d = sections.depositView(deposits.get(id - 1));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < d.getJSONArray("items").length(); i++)
            b.append("<p>").append(esc(d.getJSONArray("items").getJSONArray(i).join(": ").replace("\"", ""))).append("</p>");
        if (d.getBoolean("is_pending")) b.append("<p><b>").append(esc(sections.payment(payments.get(d.getString("payment")))
                .getString("template").replace("{AMOUNT}", d.getString("payment_amount_str")))).append("</b></p>");
        return html("Deposit " + d.getString("invoice_id"), b.toString());
    }

    // ---- helpers ----

    /** rate percent of the amount, rounded up to a multiple of round. */
    static long fee(JSONObject pm, long amount) throws Exception {
        long f = (amount * pm.getLong("rate") + 99) / 100, r = pm.getLong("round");
        return r > 0 ? (f + r - 1) / r * r : f;
    }

    String url(String rel) {
        return rel.isEmpty() || rel.startsWith("http") ? rel : base + rel;
    }

    /** Phone numbers become digits in the 08.. form and emails lower case; other text stays. */
    static String dest(String s) {
        String d = s.replaceAll("\\D", "");
        if (s.contains("@") || d.isEmpty()) return s.trim().toLowerCase();
        return d.startsWith("62") ? "0" + d.substring(2) : d.startsWith("8") ? "0" + d : d;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(rnd.nextInt(10));
        return b.toString();
    }

    String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        while (b.length() < bytes * 2) b.append(Integer.toHexString(16 + rnd.nextInt(240)));
        return b.toString();
    }

    static String s(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String rp(long v) {
        return "Rp " + String.format(Locale.US, "%,d", v).replace(',', '.');
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    static JSONObject ok(String message, Object... kv) throws Exception {
        return obj(kv).put("success", true).put("message", message);
    }

    static JSONObject res(Object results, Object... kv) throws Exception {
        return ok("", kv).put("results", results);
    }

    static JSONObject fail(String message) throws Exception {
        return obj("success", false, "message", message);
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.opt(i) instanceof JSONObject) l.add(a.getJSONObject(i));
        return l;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** A plain placeholder whose colour follows the name; ?w=&h= set its size (default 120). */
    private static byte[] image(String name, Map<String, String> p) throws Exception {
        int w = Math.min(num(s(p, "w")), 2048), h = Math.min(num(s(p, "h")), 2048);
        return png(w > 0 ? w : 120, h > 0 ? h : 120, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f), "");
    }

    // 3x5 digit glyphs, one octal digit per row, the high bit is the left column.
    private static final String[] FONT = {"75557", "26227", "71747", "71717", "55711", "74717", "74757", "71111", "75757", "75717"};

    /** A PNG of one colour with the digits drawn in dark blocks (the captcha picture). */
    static byte[] png(int w, int h, int rgb, String text) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x263238));
        for (int i = 0; i < text.length(); i++)
            for (int k = 0; k < 15; k++)
                if ((FONT[text.charAt(i) - '0'].charAt(k / 3) - '0' >> (2 - k % 3) & 1) == 1) g.fillRect(6 + (i * 4 + k % 3) * 6, 6 + k / 3 * 6, 6, 6);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String captchaImage(String code) throws Exception {
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png(code.length() * 24 + 6, 42, 0xECEFF1, code));
    }
}
