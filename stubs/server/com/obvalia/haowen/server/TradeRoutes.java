// Stand-in backend routes: paid consultation, chat orders, family teach, goods, the user's orders and payments
// (balance payments move money; Alipay/WeChat answer the data their SDKs take and leave the order unpaid).
package com.obvalia.haowen.server;

import java.text.SimpleDateFormat;
import java.util.*;

import static com.obvalia.haowen.server.Backend.*;

class TradeRoutes {
    private static final String[][] ORDER_KINDS = {{"consult", "HT", "话题咨询"}, {"familyteach", "JJ", "家教咨询"}, {"goods", "SP", "购买商品"}};
    private final Backend b;

    TradeRoutes(Backend b) {
        this.b = b;
        consult();
        familyteach();
        goods();
        orders();
    }

    // ---- orders and payment ----

    private static String[] kindOf(Map<String, Object> o) {
        for (String[] k : ORDER_KINDS) if (k[0].equals(o.get("kind"))) return k;
        return ORDER_KINDS[0];
    }

    /** The consult item, family-teach listing or goods the order is for. */
    private static Map<String, Object> item(Backend b, Map<String, Object> o) {
        String kind = str(o.get("kind"));
        Map<String, Object> it = b.row(kind.equals("consult") ? "consults" : kind.equals("familyteach") ? "teach" : "goods", o.get("target"));
        return it == null ? new HashMap<>() : it;
    }

    private static String title(Backend b, Map<String, Object> o) {
        Map<String, Object> it = item(b, o);
        switch (str(o.get("kind"))) {
            case "consult":
                return b.topicName(it.get("topic_id"));
            case "familyteach":
                return str(it.get("phases_name")) + str(it.get("disciplines_name"));
            default:
                String c = str(it.get("content"));
                return c.length() > 20 ? c.substring(0, 20) + "…" : c;
        }
    }

    private Map<String, Object> newOrder(Req r, String kind, Map<String, Object> item, String price, Map<String, Object> extra) {
        if (i(item.get("user_id")) == r.uid) throw new Fail(400, kind.equals("goods") ? "不能购买自己的商品" : "不能向自己发起咨询");
        Map<String, Object> o = m("kind", kind, "user_id", r.uid, "by_uid", i(item.get("user_id")), "target", item.get("id"), "price", price,
                "pay_type", 0, "pay_status", 0, "start_time", "", "over_time", "", "comment_id", null);
        o.putAll(extra);
        o = b.insert("orders", o);
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        o.put("order_no", kindOf(o)[1] + stamp + o.get("id"));
        return o;
    }

    /** pay_type 3 pays from the balance (refused when short); 1 Alipay and 2 WeChat return their order data and leave it unpaid. */
    private Map<String, Object> pay(Req r, Map<String, Object> o) {
        int type = i(r.s("pay_type"));
        if (type < 1 || type > 3) throw new Fail(400, "请选择支付方式");
        if (i(o.get("pay_status")) != 0) throw new Fail(400, "订单已支付");
        double price = num(o.get("price"));
        Map<String, Object> d = m("order_no", o.get("order_no"), "price", money(price), "pay_type", type);
        if (type == 3 || price <= 0) {
            if (price > 0 && b.balance(r.uid) < price) throw new Fail(400, "余额不足，请充值或选择其他支付方式");
            if (price > 0) b.setBalance(r.uid, b.balance(r.uid) - price);
            o.put("pay_type", price > 0 ? 3 : type);
            settle(b, o);
            r.msg = "支付成功";
            if (type == 3) return d;
        } else {
            o.put("pay_type", type);
            r.msg = "订单已创建，请完成支付";
        }
        // a free order is already paid; its SDK data is still sent, as the app hands it to the SDK it chose
        String subject = kindOf(o)[2] + "-" + title(b, o), nonce = Long.toHexString(b.random.nextLong() & Long.MAX_VALUE);
        // The sign is the hex of a Java String hash over the order number, amount and nonce, not
        // the RSA2 signature made with a merchant private key that Alipay's app-pay order string
        // carries under sign_type=RSA2, so Alipay would reject it; the same value also fills the
        // WeChat sign field.
        String sign = Integer.toHexString((o.get("order_no") + money(price) + nonce).hashCode());
        if (type == 1) {
            d.put("pay_sign", "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + o.get("order_no") + "\",\"total_amount\":\"" + money(price)
                    + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + now() + "&version=1.0&sign=" + sign);
        } else {
            d.put("pay_sign", m("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + o.get("order_no"),
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign));
        }
        return d;
    }

    /** Marks the order paid: bills for both sides, the payee credited, the payee told. */
    static void settle(Backend b, Map<String, Object> o) {
        double price = num(o.get("price"));
        String[] kind = kindOf(o);
        String what = kind[2] + "：" + title(b, o);
        o.put("pay_status", 1);
        o.put("pay_time", now());
        if (price > 0) {
            Map<String, Object> payee = b.user(i(o.get("by_uid")));
            if (payee != null) payee.put("balance", Math.round((num(payee.get("balance")) + price) * 100) / 100.0);
            b.insert("bills", m("user_id", o.get("user_id"), "explain", what, "money", money(price), "type", 2, "pay_type", o.get("pay_type")));
            b.insert("bills", m("user_id", o.get("by_uid"), "explain", "收入-" + what, "money", money(price), "type", 1, "pay_type", o.get("pay_type")));
        }
        Object buyer = b.userinfo(o.get("user_id"), null).get("nickname");
        if (kind[0].equals("goods")) {
            b.notify(o.get("by_uid"), "system", null, m("title", "商品已售出", "content", buyer + " 购买了你的商品：" + title(b, o)));
        } else {
            String explain = (kind[0].equals("consult") ? "向你发起了付费咨询：" : "购买了你的家教咨询：") + title(b, o)
                    + (str(o.get("description")).isEmpty() ? "" : "。" + o.get("description"));
            b.notify(o.get("by_uid"), "consult", o.get("user_id"), m("explain", explain, "order_no", o.get("order_no")));
        }
    }

    private Map<String, Object> byNo(String kind, Req r, boolean party) {
        Map<String, Object> o = b.order(r.arg(0));
        if (o == null || kind != null && !kind.equals(o.get("kind"))) throw new Fail(400, "订单不存在");
        boolean isParty = i(o.get("user_id")) == r.uid || i(o.get("by_uid")) == r.uid;
        if (party ? !isParty : i(o.get("user_id")) != r.uid) throw new Fail(400, "订单不存在");
        return o;
    }

    private static int chatStatus(Map<String, Object> o) {
        return i(o.get("pay_status")) != 1 ? 0 : str(o.get("over_time")).isEmpty() ? 1 : 2;
    }

    /** start (first start answers status "1", a repeated one "0") and over of a paid consultation. */
    private void startOver(String kind) {
        b.auth("POST " + kind + "/start/*", r -> {
            Map<String, Object> o = byNo(kind, r, true);
            if (chatStatus(o) != 1) throw new Fail(400, chatStatus(o) == 0 ? "订单未支付" : "咨询已结束");
            boolean first = str(o.get("start_time")).isEmpty();
            if (first) o.put("start_time", now());
            r.msg = "咨询已开始";
            return m("order_no", o.get("order_no"), "status", first ? "1" : "0", "start_time", o.get("start_time"));
        });
        b.auth("POST " + kind + "/over/*", r -> {
            Map<String, Object> o = byNo(kind, r, true);
            if (chatStatus(o) != 1) throw new Fail(400, chatStatus(o) == 0 ? "订单未支付" : "咨询已结束");
            if (str(o.get("start_time")).isEmpty()) o.put("start_time", now());
            o.put("over_time", now());
            r.msg = "咨询已结束";
            return m("order_no", o.get("order_no"), "status", "2");
        });
    }

    // ---- paid consultation and chat ----

    private void consult() {
        b.auth("POST consult/putquestplaceorder", r -> {
            Map<String, Object> c = b.need("consults", r.need("consult_id", "话题不存在"), "该话题已下架");
            String description = r.need("description", "请输入描述内容");
            Map<String, Object> o = newOrder(r, "consult", c, str(c.get("price")), m("description", description, "cover_img", r.s("cover_img")));
            r.msg = "下单成功";
            return m("id", o.get("id"), "order_no", o.get("order_no"), "price", o.get("price"));
        });
        b.auth("POST consult/paid/*", r -> pay(r, byNo("consult", r, false)));
        startOver("consult");
        startOver("familyteach");
        b.auth("GET chat/content", r -> {
            int other = i(r.need("by_uid", "用户不存在"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : b.t("orders")) {
                if (str(o.get("kind")).equals("goods")) continue;
                int u = i(o.get("user_id")), by = i(o.get("by_uid"));
                if (u == r.uid && by == other || u == other && by == r.uid) l.add(0, o);
            }
            l.sort((x, y) -> (chatStatus(y) == 1 ? 1 : 0) - (chatStatus(x) == 1 ? 1 : 0));
            return b.views(l, o -> m("id", o.get("id"), "order_no", o.get("order_no"), "type", o.get("kind").equals("consult") ? 1 : 2,
                    "status", chatStatus(o), "user_id", o.get("user_id"), "by_uid", o.get("by_uid"), "start_time", o.get("start_time")));
        });
        b.auth("POST chat/newchat/*", r -> {
            Map<String, Object> o = byNo(null, r, true);
            if (str(o.get("kind")).equals("goods")) throw new Fail(400, "订单不存在");
            if (i(o.get("pay_status")) != 1) throw new Fail(400, "订单未支付");
            String text = o.get("kind").equals("consult")
                    ? "【话题咨询】" + title(b, o) + "：" + o.get("description")
                    : "【家教咨询】你好，我想咨询" + title(b, o) + "家教。";
            return m("order_no", o.get("order_no"), "user_id", o.get("user_id"), "by_uid", o.get("by_uid"),
                    "message", m("text", text, "img", str(o.get("cover_img")), "create_time", now()));
        });
    }

    // ---- family teach ----

    static Map<String, Object> teachView(Backend b, Map<String, Object> t, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(t);
        List<Map<String, Object>> rs = b.ratings("familyteach", t.get("id"), 0);
        v.put("comment_num", rs.size());
        v.put("score", score(rs));
        v.put("quiz_num", b.paidOrders("familyteach", "target", t.get("id")));
        v.put("userinfo", b.userinfo(t.get("user_id"), viewer));
        return v;
    }

    private List<Object> listings(Req r, String kind, boolean mine) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : b.t("teach")) {
            if (alive(t) == null || !kind.equals(t.get("kind"))) continue;
            if (mine ? i(t.get("user_id")) == r.uid : i(t.get("sold_status")) == 1) l.add(0, t);
        }
        return b.views(page(l, r), t -> teachView(b, t, r.uid));
    }

    private String chosen(Req r, String key, String message) {
        String v = r.need(key, message);
        if (v.contains("请选择")) throw new Fail(400, message);
        return v;
    }

    private String price(Req r, String message) {
        String p = r.need("price", message);
        if (!p.matches("\\d+(\\.\\d{1,2})?")) throw new Fail(400, message);
        return p;
    }

    @SuppressWarnings("unchecked")
    private void familyteach() {
        b.pub("GET familyteach/getteachers", r -> listings(r, "teacher", false));
        b.pub("GET familyteach/getstudents", r -> listings(r, "student", false));
        b.auth("GET familyteach/getmyteachers", r -> listings(r, "teacher", true));
        b.auth("GET familyteach/getmystudents", r -> listings(r, "student", true));
        List<Map<String, Object>> phases = (List<Map<String, Object>>) b.seed.getOrDefault("phases", new ArrayList<>());
        b.pub("GET familyteach/getphases", r -> b.views(phases, p -> m("id", p.get("id"), "phases_name", p.get("phases_name"))));
        b.pub("GET familyteach/getdisciplines/*", r -> {
            for (Map<String, Object> p : phases) {
                if (!r.arg(0).equals(str(p.get("id")))) continue;
                List<Object> l = new ArrayList<>();
                List<Object> names = (List<Object>) p.getOrDefault("disciplines", new ArrayList<>());
                for (int k = 0; k < names.size(); k++) l.add(m("id", i(p.get("id")) * 100 + k + 1, "disciplines_name", names.get(k)));
                return l;
            }
            throw new Fail(400, "请先选择阶段");
        });
        b.pub("GET familyteach/getteachmethod", r -> {
            List<Object> l = new ArrayList<>();
            List<Object> names = (List<Object>) b.seed.getOrDefault("teach_methods", new ArrayList<>());
            for (int k = 0; k < names.size(); k++) l.add(m("id", k + 1, "method_type", names.get(k)));
            return l;
        });
        for (String kind : new String[]{"teacher", "student"}) {
            b.auth("POST familyteach/apply" + (kind.equals("teacher") ? "teach" : "student"), r -> {
                Map<String, Object> t = m("user_id", r.uid, "kind", kind, "education", kind.equals("teacher") ? chosen(r, "education", "请选择学历") : "",
                        "phases_name", chosen(r, "phases_name", "请选择阶段"), "disciplines_name", chosen(r, "disciplines_name", "请选择学科"),
                        "method_type", chosen(r, "method_type", "请选择授课方式"), "describe", r.need("describe", "请输入描述"),
                        "price", price(r, "请选择价格"));
                t.put("consult_price", t.get("price"));
                t.put("sold_status", 1);
                b.insert("teach", t);
                r.msg = "发布成功";
                return null;
            });
            String suffix = kind.equals("teacher") ? "teach" : "student";
            for (int listed = 0; listed <= 1; listed++) {
                int state = listed;
                b.auth("GET familyteach/" + (listed == 1 ? "putby" : "outby") + suffix + "/*", r -> {
                    Map<String, Object> t = b.need("teach", r.arg(0), "信息不存在");
                    if (!kind.equals(t.get("kind")) || i(t.get("user_id")) != r.uid) throw new Fail(400, "信息不存在");
                    t.put("sold_status", state);
                    r.msg = state == 1 ? "已上架" : "已下架";
                    return null;
                });
            }
        }
        b.auth("POST familyteach/pay", r -> {
            Map<String, Object> t = b.need("teach", r.need("id", "信息不存在"), "信息不存在");
            if (!r.s("type").isEmpty() && !r.s("type").equals(t.get("kind"))) throw new Fail(400, "信息不存在");
            if (i(t.get("sold_status")) != 1) throw new Fail(400, "该信息已下架");
            return pay(r, newOrder(r, "familyteach", t, str(t.get("consult_price")), m()));
        });
    }

    // ---- goods ----

    private static boolean bought(Backend b, Integer uid, Object goodsId) {
        if (uid == null) return false;
        for (Map<String, Object> o : b.t("orders"))
            if ("goods".equals(o.get("kind")) && i(o.get("pay_status")) == 1 && i(o.get("user_id")) == uid && str(goodsId).equals(str(o.get("target"))))
                return true;
        return false;
    }

    /** A goods item; its download link only for its owner and its buyers. */
    static Map<String, Object> goodsView(Backend b, Map<String, Object> g, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(g);
        List<Map<String, Object>> rs = b.ratings("goods", g.get("id"), 0);
        v.put("topic_name", b.topicName(g.get("topic_id")));
        v.put("comment_num", rs.size());
        v.put("score", score(rs));
        v.put("userinfo", b.userinfo(g.get("user_id"), viewer));
        if (viewer == null || i(g.get("user_id")) != viewer && !bought(b, viewer, g.get("id"))) v.put("link", "");
        return v;
    }

    private Map<String, Object> goodsFields(Req r) {
        Map<String, Object> t = b.row("topics", r.s("topic_id"));
        if (t == null || i(t.get("topic_type")) != 1) throw new Fail(400, "请选择商品分类");
        Map<String, Object> g = m("topic_id", t.get("id"), "content", r.need("content", "请输入商品介绍"), "link", r.need("link", "请输入商品下载链接"),
                "price", price(r, "请选择商品价格"));
        for (String k : new String[]{"cover_img01", "cover_img02", "cover_img03"}) g.put(k, r.s(k));
        return g;
    }

    private Map<String, Object> ownGoods(Req r) {
        Map<String, Object> g = b.need("goods", r.arg(0), "商品不存在");
        if (i(g.get("user_id")) != r.uid) throw new Fail(400, "只能操作自己的商品");
        return g;
    }

    private void goods() {
        b.pub("GET goods/getgoodslists", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            String topic = r.s("topic_id"), kw = r.s("keyword");
            for (Map<String, Object> g : b.t("goods")) {
                if (alive(g) == null || !topic.isEmpty() && !topic.equals(str(g.get("topic_id")))) continue;
                if (matches(kw, g.get("content"), b.topicName(g.get("topic_id")), b.userinfo(g.get("user_id"), null).get("nickname"))) l.add(0, g);
            }
            return b.views(page(l, r), g -> goodsView(b, g, r.uid));
        });
        b.pub("GET goods/*/detail", r -> goodsView(b, b.need("goods", r.arg(0), "商品不存在"), r.uid));
        b.auth("POST goods/append", r -> {
            Map<String, Object> g = goodsFields(r);
            g.put("user_id", r.uid);
            b.insert("goods", g);
            r.msg = "发布成功";
            return null;
        });
        b.auth("PUT goods/*/edit", r -> {
            ownGoods(r).putAll(goodsFields(r));
            r.msg = "修改成功";
            return null;
        });
        b.auth("DELETE goods/*/delete", r -> {
            ownGoods(r).put("deleted", true);
            r.msg = "删除成功";
            return null;
        });
        b.auth("POST goods/buygoods", r -> {
            Map<String, Object> g = b.need("goods", r.need("goods_id", "商品不存在"), "商品不存在或已下架");
            if (bought(b, r.uid, g.get("id"))) throw new Fail(400, "你已购买过该商品");
            return pay(r, newOrder(r, "goods", g, str(g.get("price")), m()));
        });
        b.auth("GET goods/getusergoods", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> g : b.t("goods")) if (alive(g) != null && i(g.get("user_id")) == r.uid) l.add(0, g);
            return b.views(page(l, r), g -> goodsView(b, g, r.uid));
        });
        b.auth("GET goods/getuserbuygoods", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> o : b.t("orders"))
                if ("goods".equals(o.get("kind")) && i(o.get("pay_status")) == 1 && i(o.get("user_id")) == r.uid) l.add(0, item(b, o));
            return b.views(page(l, r), g -> goodsView(b, g, r.uid));
        });
    }

    // ---- the user's orders ----

    private Map<String, Object> orderView(Map<String, Object> o, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(o);
        Map<String, Object> it = item(b, o);
        String kind = str(o.get("kind"));
        v.put("goods_id", o.get("target"));
        v.put("topic_name", kind.equals("goods") ? b.topicName(it.get("topic_id")) : title(b, o));
        v.put("teach", kind.equals("familyteach") ? teachView(b, it, viewer) : null);
        v.put("goods", kind.equals("goods") ? goodsView(b, it, viewer) : null);
        Map<String, Object> c = o.get("comment_id") == null ? null : b.row("comments", o.get("comment_id"));
        v.put("comment", c == null ? null : m("id", c.get("id"), "comment_content", c.get("comment_content"), "score", str(c.get("score"))));
        return v;
    }

    private void orders() {
        for (String[] k : ORDER_KINDS) {
            String kind = k[0];
            b.auth("GET user/get" + kind + "orders", r -> {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> o : b.t("orders"))
                    if (kind.equals(o.get("kind")) && i(o.get("user_id")) == r.uid && alive(o) != null) l.add(0, o);
                return b.views(page(l, r), o -> orderView(o, r.uid));
            });
            b.auth("GET user/get" + kind + "order/*", r -> orderView(order(kind, r, true), r.uid));
            b.auth("GET user/del" + kind + "order/*", r -> {
                order(kind, r, false).put("deleted", true);
                r.msg = "删除成功";
                return null;
            });
        }
    }

    /** An order of this kind by id: the buyer's (or, when party, also the seller's). */
    private Map<String, Object> order(String kind, Req r, boolean party) {
        Map<String, Object> o = b.row("orders", r.arg(0));
        if (o == null || alive(o) == null || !kind.equals(o.get("kind"))) throw new Fail(400, "订单不存在");
        if (i(o.get("user_id")) != r.uid && !(party && i(o.get("by_uid")) == r.uid)) throw new Fail(400, "订单不存在");
        return o;
    }
}
