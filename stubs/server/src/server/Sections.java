/*
 * Stands in for the app's real server (see AppServer): the sections of the "get" endpoint. A
 * request names them as requests[<n>]=<section> or requests[<section>][<field>]=<value>; the
 * answer holds one object per section under its name, each with its own success, results and
 * message. A section whose fields carry action=check is an account check.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

import static server.AppServer.*;

final class Sections {
    private final AppServer srv;

    Sections(AppServer srv) {
        this.srv = srv;
    }

    JSONObject get(JSONObject acc, Map<String, String> p) throws Exception {
        Map<String, Map<String, String>> req = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            int i = k.indexOf(']');
            if (!k.startsWith("requests[") || i < 0) continue;
            String a = k.substring(9, i), rest = k.substring(i + 1);
            if (rest.isEmpty()) req.computeIfAbsent(a.matches("\\d+") ? e.getValue() : a, x -> new HashMap<>());
            else if (rest.matches("\\[[^]]*]")) req.computeIfAbsent(a, x -> new HashMap<>()).put(rest.substring(1, rest.length() - 1), e.getValue());
        }
        JSONObject out = obj("success", true);
        for (Map.Entry<String, Map<String, String>> e : req.entrySet()) out.put(e.getKey(), section(acc, e.getKey(), e.getValue()));
        return out;
    }

    private JSONObject section(JSONObject acc, String name, Map<String, String> q) throws Exception {
        JSONObject c = srv.cat;
        JSONArray r = new JSONArray();
        List<JSONObject> rows = new ArrayList<>();
        if (s(q, "action").equals("check")) {
            JSONObject cu = customer(s(q, "customer_id"));
            return !s(q, "id").equals("pln") ? fail("Pengecekan tidak tersedia") : cu == null ? fail("ID Pelanggan tidak ditemukan") : res(rows(cu));
        }
        switch (name) {
            case "products":
                for (JSONObject p : srv.products.values()) {
                    JSONArray provs = new JSONArray();
                    for (JSONObject pr : list(p.getJSONArray("providers"))) {
                        JSONArray vs = new JSONArray();
                        for (JSONObject v : list(pr.getJSONArray("vouchers"))) vs.put(voucher(v));
                        provs.put(copy(pr).put("image", srv.url(pr.getString("image"))).put("vouchers", vs));
                    }
                    r.put(copy(p).put("image", srv.url(p.getString("image"))).put("providers", provs));
                }
                return res(r);
            case "main_page":
                for (JSONObject b : list(c.getJSONArray("posts")))
                    r.put(obj("id", b.getInt("id"), "title", b.getString("title"), "image", srv.url(b.getString("image")),
                            "url", srv.url("blog/" + b.getInt("id"))));
                return res(new JSONArray().put(obj("type", "banner", "items", r)).put(obj("type", "blog", "title", "Info & Promo", "items", r)));
            case "regional": return res(c.getJSONArray("regional"));
            case "product_layout": return ok("", "result", c.getString("product_layout"));
            case "max_cart_item": return res(c.getInt("max_cart_item"));
            case "config": return res(srv.config(acc));
            case "payments": case "payment_group": case "deposit_terms":
                // The order form's method list starts with the balance, which deposits cannot use.
                if (name.equals("payments")) r.put(obj("id", "balance", "code", "balance", "name", "Saldo", "description", "Bayar dengan saldo akun",
                        "image", "", "status", "on", "enabled", true, "redirect_url", ""));
                for (JSONObject g : list(c.getJSONArray("payment_groups"))) {
                    JSONArray ms = new JSONArray();
                    for (JSONObject m : srv.payments.values()) if (m.getString("group").equals(g.getString("id"))) ms.put(payment(m));
                    for (int i = 0; i < ms.length(); i++) r.put(ms.get(i));
                    rows.add(copy(g).put("payments", ms));
                }
                return res(name.equals("payments") ? r : name.equals("deposit_terms") ? copy(c.getJSONObject("deposit_terms")).put("payments", r)
                        : obj("groups", new JSONArray(rows)));
            case "top_menu": case "top_menu_v2": case "bottom_menu":
                for (JSONObject m : list(c.getJSONObject("menus").getJSONArray(name)))
                    r.put(copy(m).put("image", srv.url(m.getString("image")))
                            .put("value", m.getString("action").equals("url") ? srv.url(m.getString("value")) : m.getString("value")));
                return res(obj("items", r));
            case "top_menu_v5":
                for (JSONObject p : srv.products.values())
                    r.put(obj("name", p.getString("name"), "image", srv.url(p.getString("image")), "action", "product", "value", p.getString("id")));
                return res(obj("title", "Produk", "items", r));
            case "account": case "account_details": {
                long b = acc.getLong("balance");
                JSONObject a = obj("username", acc.getString("username"), "name", acc.getString("name"), "email", acc.getString("email"),
                        "phone", acc.getString("phone"), "balance", b, "balance_str", rp(b), "pin_enabled", srv.pinEnabled(acc),
                        "pin_length", srv.pinLength(acc));
                if (name.equals("account_details"))
                    a.put("address", acc.optString("address"))
                            .put("verification", obj("ktp", acc.optString("verify_ktp"), "selfie", acc.optString("verify_selfie")))
                            .put("security", obj("otp", acc.optString("otp", "email"), "login_notify", acc.optBoolean("login_notify", true),
                                    "password_verify", acc.optBoolean("password_verify")));
                return res(a);
            }
            case "balance": return res(obj("balance", acc.getLong("balance"), "balance_str", rp(acc.getLong("balance"))));
            case "splash_screen": {
                JSONObject sp = c.getJSONObject("splash");
                return !sp.getBoolean("active") ? fail("Splash screen tidak aktif") : res(obj("image_url",
                        srv.url("images/splash.png?w=" + num(s(q, "screen_width")) + "&h=" + num(s(q, "screen_height"))), "timeout", sp.getInt("timeout"),
                        "expired", (int) (now() / 1000 + sp.getInt("days") * 86400L)));
            }
            case "settings": return settings(acc, q);
            case "product_details": {
                JSONObject v = srv.vouchers.get(num(s(q, "id")));
                if (v == null) return fail("Produk tidak ditemukan");
                for (JSONObject t : srv.trxs) if (t.getInt("voucher_id") == v.getInt("id") && status(t).equals("success")) rows.add(t);
                return res(voucher(v).put("total_transactions", rows.size()).put("total_reviews", reviews(v.getInt("id")).size()));
            }
            case "voucher_reviews":
                for (JSONObject o : reviews(num(s(q, "id"))))
                    rows.add(obj("is_user", o.getString("username").equalsIgnoreCase(acc.getString("username")), "name", o.getString("name"),
                            "phone", mask(o.getString("phone")), "message", o.getString("message"), "date", o.getString("date")));
                return page(rows, q);
            case "voucher_transactions":
                for (JSONObject t : srv.trxs)
                    if (t.getInt("voucher_id") == num(s(q, "id")) && status(t).equals("success"))
                        rows.add(0, obj("is_user", t.get("account") == acc, "name", mask(t.getJSONObject("account").getString("name")),
                                "phone", mask(t.getString("phone")), "customer_id", mask(t.getString("customer_id")), "date", date(t.getLong("created"))));
                return page(rows, q);
            case "vouchers_by_id":
                for (String id : s(q, "id").split(",")) if (srv.vouchers.containsKey(num(id))) r.put(voucher(srv.vouchers.get(num(id))));
                return r.length() == 0 ? fail("Produk tidak ditemukan") : res(r);
            case "transaction_details": {
                JSONObject t = own(srv.trxs, acc, num(s(q, "id")));
                return t == null ? fail("Transaksi tidak ditemukan") : res(trxView(t));
            }
            case "transactions":
                for (JSONObject t : srv.trxs)
                    if (t.get("account") == acc) rows.add(0, trxView(t));
                return page(rows, q);
            case "shipping_costs": {
                JSONObject v = srv.vouchers.get(num(s(q, "voucher_id")));
                JSONArray costs = v == null || v.getInt("delivery_type") == 0 ? null
                        : shippingCosts(v, num(s(q, "province_id")), num(s(q, "city_id")), Math.max(1, num(s(q, "quantity"))));
                return costs == null ? fail("Alamat tujuan tidak dapat dikirim") : res(costs);
            }
            case "coupon": {
                JSONObject v = srv.vouchers.get(num(s(q, "voucher_id")));
                if (v == null) return fail("Produk tidak ditemukan");
                for (JSONObject k : list(c.getJSONArray("coupons")))
                    r.put(obj("code", k.getString("code"), "ref_id", "CPN-" + k.getString("code"), "name", k.getString("name"), "description",
                            k.getString("description"), "enabled", couponProblem(k, v, v.getLong("price") * Math.max(1, num(s(q, "quantity")))) == null));
                return res(r);
            }
            case "deposit_history":
                for (JSONObject d : srv.deposits) if (d.get("account") == acc) rows.add(0, depositView(d));
                return page(rows, q);
            case "deposit_details": {
                JSONObject d = own(srv.deposits, acc, num(s(q, "id")));
                return d == null ? fail("Deposit tidak ditemukan") : res(depositView(d));
            }
            case "recaptcha_key": {
                String key = c.getJSONObject("config").getString("recaptcha_site_key");
                return key.isEmpty() ? fail("reCAPTCHA tidak aktif") : res(key);
            }
            case "payment_captcha": {
                JSONObject m = srv.payments.get(s(q, "payment"));
                if (m == null || srv.directConfirm(m.getString("id")))
                    return fail("Metode pembayaran ini tidak memakai kode keamanan");
                String code = srv.digits(4), token = srv.hex(8);
                srv.captchas.put(token, code);
                srv.codes.put("captcha", code);
                return res(obj("token", Base64.getEncoder().encodeToString(("captcha_token:" + token).getBytes()),
                        "captcha", captchaImage(code)));
            }
        }
        return fail("Permintaan " + name + " tidak dikenal");
    }

    // ---- settings ----

    private JSONObject settings(JSONObject acc, Map<String, String> q) throws Exception {
        String key = s(q, "key"), value = s(q, "value"), pin = acc.getString("pin");
        if (!s(q, "action").equals("set")) return res(settingsList(acc));
        if (key.equals("request_pin_verification_code")) {
            boolean sms = acc.optString("otp", "email").equals("sms");
            String to = acc.getString(sms ? "phone" : "email"), code = srv.digits(6);
            srv.codes.put(to, code);
            acc.put("pin_code", code);
            return ok("Kode verifikasi telah dikirim ke " + (sms ? "WhatsApp " : "email ") + to);
        }
        if (key.equals("create_pin")) {
            // The value is Base64 of "<old PIN>:<new PIN>"; the app sends an empty old PIN.
            String[] pins = new String(Base64.getMimeDecoder().decode(value.trim())).split(":", -1);
            if (pins.length != 2 || !pins[1].matches("\\d{4,6}")) return fail("PIN harus 4-6 angka");
            if (!pin.isEmpty() && !pin.equals(pins[0])) return fail("PIN lama salah");
            acc.put("pin", pins[1]);
            return ok("PIN berhasil dibuat", "results", settingsList(acc));
        }
        JSONObject item = item(key);
        if (item == null) return fail("Pengaturan tidak ditemukan");
        if (item.optBoolean("pinVerification") && pin.isEmpty()) return fail("Buat PIN transaksi terlebih dahulu");
        if (item.optBoolean("pinVerification") && !pin.equals(s(q, "pin"))) return fail("PIN salah");
        String type = item.getString("type"), allowed = item.optJSONArray("items") == null ? "" : item.getJSONArray("items").toString();
        String[] parts = value.isEmpty() ? new String[0] : value.split(",");
        boolean good = type.matches("switch|checkbox") ? value.matches("true|false") : type.equals("editText") ? value.length() <= 100
                : type.equals("multiSelectList") || type.matches("list|dropDown") && parts.length == 1;
        for (String v : parts) good &= allowed.isEmpty() || allowed.contains("\"value\":\"" + v + "\"");
        if (!good) return fail("Nilai untuk " + item.getString("title") + " tidak valid");
        acc.getJSONObject("settings").put(key, value);
        return ok(item.getString("title") + " disimpan", "results", settingsList(acc));
    }

    private JSONObject item(String key) throws Exception {
        for (JSONObject cat : list(srv.cat.getJSONArray("settings")))
            for (JSONObject i : list(cat.getJSONArray("items"))) if (i.getString("key").equals(key)) return i;
        return null;
    }

    /** The account's value of a setting, else the catalogue default, as text. */
    String setting(JSONObject acc, String key) throws Exception {
        return acc.getJSONObject("settings").has(key) ? acc.getJSONObject("settings").getString(key) : item(key).get("defaultValue").toString();
    }

    private JSONArray settingsList(JSONObject acc) throws Exception {
        JSONArray r = new JSONArray(srv.cat.getJSONArray("settings").toString());
        for (int k = 0; k < r.length(); k++)
            for (JSONObject i : list(r.opt(k) instanceof JSONObject ? r.getJSONObject(k).getJSONArray("items") : null)) {
                String v = setting(acc, i.getString("key")), type = i.getString("type");
                i.put("defaultValue", type.matches("switch|checkbox") ? (Object) v.equals("true") : type.equals("url") ? srv.url(v) : v);
            }
        return r;
    }

    // ---- models ----

    JSONObject voucher(JSONObject v) throws Exception {
        JSONArray imgs = new JSONArray(), src = v.optJSONArray("images");
        for (int i = 0; src != null && i < src.length(); i++) imgs.put(srv.url(src.getString(i)));
        return copy(v).put("price_str", rp(v.getLong("price"))).put("images", imgs).put("shipping_from", v.optString("shipping_from"))
                .put("image", srv.url(srv.providers.get(v.getInt("provider_id")).getString("image")))
                .put("weight_flag", v.getInt("delivery_type") != 0 ? 1 : 0);
    }

    JSONObject payment(JSONObject m) throws Exception {
        boolean on = !m.optString("status").equals("off");
        return obj("id", m.getString("id"), "code", m.getString("id"), "group", m.getString("group"), "name", m.getString("name"),
                "description", m.getString("description"), "image", srv.url(m.getString("image")), "status", on ? "on" : "off", "enabled", on,
                "redirect_url", "", "rate", m.getInt("rate"), "round", m.getInt("round"), "min", m.getInt("min"), "max", m.getInt("max"),
                "template", m.has("account") ? "Transfer {AMOUNT} ke rekening " + m.getString("account") + " a.n. " + m.getString("account_name")
                        : "Bayar {AMOUNT} dengan " + m.getString("name"));
    }

    /** The account's deposit or transaction with this id, or null. */
    JSONObject own(List<JSONObject> l, JSONObject acc, int id) throws Exception {
        return id < 1 || id > l.size() || l.get(id - 1).get("account") != acc ? null : l.get(id - 1);
    }

    JSONObject depositView(JSONObject d) throws Exception {
        JSONObject m = srv.payments.get(d.getString("payment"));
        long amount = d.getLong("amount"), pay = amount + d.getLong("fee");
        String st = d.getString("status"), invoice = String.format("DEP%06d", d.getInt("id")), when = date(d.getLong("created"));
        String label = st.equals("pending") ? "Menunggu Pembayaran" : st.equals("success") ? "Sukses" : "Dibatalkan";
        return new JSONObject(d, new String[]{"id", "amount", "fee", "payment", "status"}).put("invoice_id", invoice).put("amount_str", rp(amount))
                .put("payment_amount", pay).put("payment_amount_str", rp(pay)).put("payment_name", m.getString("name"))
                .put("logo", srv.url(m.getString("image"))).put("status_str", label).put("is_pending", st.equals("pending")).put("date", when)
                .put("account_details", m.has("account") ? obj("account", m.getString("account"), "name", m.getString("account_name")) : JSONObject.NULL)
                .put("items", new JSONArray().put(row("Invoice", invoice)).put(row("Tanggal", when)).put(row("Jumlah", rp(amount)))
                        .put(row("Biaya", rp(d.getLong("fee")))).put(row("Total Bayar", rp(pay))).put(row("Metode", m.getString("name")))
                        .put(row("Status", label)));
    }

    /** A paid purchase shows "process" the first time it is read and is done from the next read; an inquiry at once. */
    private String status(JSONObject t) throws Exception {
        JSONObject v = srv.vouchers.get(t.getInt("voucher_id"));
        String inq = v.getString("inquiry");
        if (!t.getString("status").equals("process") || inq.isEmpty() && t.put("reads", t.optInt("reads") + 1).getInt("reads") < 2)
            return t.getString("status");
        t.put("status", "success").put("sn", String.format("SN%012d", t.getInt("id") * 7919L + t.getLong("created") % 100000));
        if (inq.equals("choices")) t.put("sn", "Paket tersedia untuk " + t.getString("phone"));
        if (v.has("bill_of")) customer(v.getString("bill_of")).put("bill", 0);
        if (inq.equals("bill")) {
            JSONObject cu = customer(t.getString("customer_id"));
            long bill = cu.getLong("bill"), admin = srv.cat.getLong("admin_fee");
            JSONArray rows = rows(cu);
            if (bill > 0) {
                // The bill becomes a voucher of its own, which the app then orders.
                int id = 900000 + t.getInt("id");
                srv.vouchers.put(id, copy(v).put("id", id).put("name", "Bayar Tagihan PLN " + cu.getString("id")).put("price", bill + admin)
                        .put("inquiry", "").put("bill_of", cu.getString("id"))
                        .put("description", "<p>Tagihan " + rp(bill) + " + admin " + rp(admin) + "</p>"));
                t.put("ppob_voucher_id", id);
                rows.put(row("Tagihan", rp(bill))).put(row("Admin", rp(admin))).put(row("Total", rp(bill + admin)));
            }
            t.put("billing_details", rows).put("sn", bill > 0 ? "Tagihan " + rp(bill) : "Tagihan sudah lunas");
        }
        return "success";
    }

    private JSONObject trxView(JSONObject t) throws Exception {
        String st = status(t), inq;
        JSONObject v = srv.vouchers.get(t.getInt("voucher_id")), m = srv.payments.get(t.getString("payment"));
        long pay = t.getLong("total") + t.getLong("fee");
        JSONObject o = new JSONObject(t, new String[]{"id", "voucher_id", "customer_id", "phone", "quantity", "price", "discount", "coupon_code",
                "shipping_cost", "shipping", "total", "fee", "payment", "status", "sn", "billing_details"});
        for (String k : new String[]{"product_id", "product_name", "provider_id", "provider_name"}) o.put(k, v.get(k));
        o.put("invoice", String.format("TRX%06d", t.getInt("id"))).put("date", date(t.getLong("created"))).put("voucher_name", v.getString("name"))
                .put("payment_amount", pay).put("payment_amount_str", rp(pay)).put("payment_name", m == null ? "Saldo" : m.getString("name"))
                .put("status_str", st.equals("unpaid") ? "Menunggu Pembayaran" : st.equals("process") ? "Diproses"
                        : st.equals("cancelled") ? "Dibatalkan" : "Sukses")
                .put("image", srv.url(srv.providers.get(v.getInt("provider_id")).getString("image")))
                .put("printed_at", t.has("printed_at") ? date(t.getLong("printed_at")) : "")
                .put("is_in_process", st.equals("process")).put("is_inquiry_product", (inq = v.getString("inquiry")).equals("choices"))
                .put("is_ppob_cek", inq.equals("bill"));
        if (!o.has("billing_details")) o.put("billing_details", new JSONArray());
        if (t.has("ppob_voucher_id")) o.put("ppob_product", voucher(srv.vouchers.get(t.getInt("ppob_voucher_id"))));
        if (st.equals("success") && inq.equals("choices")) o.put("product_choices", choices(t));
        if (m != null && st.equals("unpaid")) o.put("payment_details", obj("name", m.getString("name"), "account", m.optString("account"),
                "account_name", m.optString("account_name"), "instructions", payment(m).getString("template").replace("{AMOUNT}", rp(pay))));
        return o;
    }

    /** The packages of the phone's operator, offered by a "choices" inquiry. */
    JSONObject choices(JSONObject t) throws Exception {
        JSONObject prov = providerOf(t.getString("phone"), srv.vouchers.get(t.getInt("voucher_id")).getString("product_id"));
        JSONArray items = new JSONArray();
        for (JSONObject o : list(prov == null ? null : prov.getJSONArray("vouchers")))
            if (o.getString("inquiry").isEmpty() && o.getInt("status") == 1)
                items.put(obj("id", String.valueOf(o.getInt("id")), "name", o.getString("name"), "description", o.getString("description"),
                        "price", rp(o.getLong("price"))));
        return obj("title", "Pilih Paket", "message", "Paket yang tersedia untuk <b>" + t.getString("phone") + "</b>", "items", items,
                "url", srv.url("product-choice"), "button", obj("order_positive", "Beli", "order_negative", "Batal", "show_list", "TAMPILKAN DAFTAR"));
    }

    /** The provider of this product whose number prefixes match the phone, or null. */
    JSONObject providerOf(String phone, String product) throws Exception {
        for (JSONObject pr : srv.providers.values())
            for (int i = 0; pr.has("prefix") && pr.getString("product_id").equals(product) && i < pr.getJSONArray("prefix").length(); i++)
                if (dest(phone).startsWith(pr.getJSONArray("prefix").getString(i))) return pr;
        return null;
    }

    private static JSONArray rows(JSONObject cu) throws Exception {
        return new JSONArray().put(row("ID Pelanggan", cu.getString("id"))).put(row("Nama", cu.getString("name"))).put(row("Tarif", cu.getString("tariff")));
    }

    JSONObject customer(String id) throws Exception {
        for (JSONObject c : list(srv.cat.getJSONArray("pln_customers"))) if (c.getString("id").equals(id.replaceAll("\\D", ""))) return c;
        return null;
    }

    /** Couriers with their cost to the city, or null when the province and city do not match. */
    JSONArray shippingCosts(JSONObject v, int province, int city, int qty) throws Exception {
        boolean found = false;
        for (JSONObject pr : list(srv.cat.getJSONArray("regional")))
            for (JSONObject c : list(pr.getJSONArray("cities"))) found |= pr.getInt("id") == province && c.getInt("id") == city;
        JSONArray r = new JSONArray();
        long kg = Math.max(1, (v.getLong("weight") * qty + 999) / 1000), price = v.getLong("price") * qty;
        for (JSONObject c : list(srv.cat.getJSONArray("couriers"))) {
            long cost = c.getLong("per_kg") * kg + (v.optInt("origin_province") == province ? 0 : c.getLong("far"));
            r.put(obj("id", c.getString("id"), "name", c.getString("name"), "cost", cost, "cost_str", rp(cost), "etd", c.getString("etd"),
                    "payment_amount", price + cost, "payment_amount_str", rp(price + cost)));
        }
        return found ? r : null;
    }

    JSONObject coupon(String code) throws Exception {
        for (JSONObject c : list(srv.cat.getJSONArray("coupons"))) if (c.getString("code").equals(code)) return c;
        return null;
    }

    /** Why the coupon does not apply to this purchase, or null when it does. */
    String couponProblem(JSONObject c, JSONObject v, long subtotal) throws Exception {
        if (!c.getJSONArray("products").toString().contains("\"" + v.getString("product_id") + "\""))
            return "Kupon " + c.getString("code") + " tidak berlaku untuk " + v.getString("product_name");
        return subtotal < c.getLong("min") ? "Kupon " + c.getString("code") + " berlaku untuk belanja minimal " + rp(c.getLong("min")) : null;
    }

    long discount(JSONObject c, long subtotal) throws Exception {
        return c.has("percent") ? Math.min(subtotal * c.getLong("percent") / 100, c.getLong("max")) : Math.min(c.getLong("amount"), subtotal);
    }

    private List<JSONObject> reviews(int voucherId) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : list(srv.cat.getJSONArray("reviews"))) if (o.getInt("voucher_id") == voucherId) r.add(o);
        return r;
    }

    /** Ten rows per page; "pages" is the page count (at least 1). */
    private static JSONObject page(List<JSONObject> rows, Map<String, String> q) throws Exception {
        int page = Math.max(1, num(s(q, "page")));
        JSONArray r = new JSONArray();
        for (int i = (page - 1) * 10; i < Math.min(rows.size(), page * 10); i++) r.put(rows.get(i));
        return res(r, "pages", Math.max(1, (rows.size() + 9) / 10));
    }

    private static String mask(String s) {
        return s.length() <= 4 ? s : s.substring(0, Math.min(4, s.length() - 2)) + "****" + s.substring(s.length() - 2);
    }

    private static JSONArray row(String label, String value) {
        return new JSONArray().put(label).put(value);
    }
}
