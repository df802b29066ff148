// Stand-in backend routes: home (topics, banners, rankings), forum (experiences, tree holes), good things, comments, keywords.
package com.obvalia.haowen.server;

import java.util.*;

import static com.obvalia.haowen.server.Backend.*;

class ContentRoutes {
    private final Backend b;

    ContentRoutes(Backend b) {
        this.b = b;
        home();
        posts("experience", "forum/experience", "forum/getexperience/*");
        posts("treehole", "forum/treehole", "forum/gettreehole/*");
        posts("goodthing", "goodthing", "goodthing/*/detail");
        forum();
        comments();
    }

    @SuppressWarnings("unchecked")
    private Object seed(String key) {
        return b.seed.getOrDefault(key, new ArrayList<>());
    }

    private List<Map<String, Object>> topics(int kind) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : b.t("topics")) if (kind == 0 || i(t.get("topic_type")) == kind) l.add(t);
        return l;
    }

    /** Users who offer paid consultation (in one topic when topicId is given), as list rows. */
    private List<Map<String, Object>> answerers(Integer viewer, String topicId, Comparator<Map<String, Object>> order) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : b.t("users")) {
            Map<String, Object> card = b.userCard(u, viewer, topicId);
            if (!((List<?>) card.get("consult")).isEmpty()) l.add(card);
        }
        if (order != null) l.sort(order);
        return l;
    }

    private static Comparator<Map<String, Object>> desc(String key) {
        return (x, y) -> Double.compare(num(y.get(key)), num(x.get(key)));
    }

    private void home() {
        b.pub("GET home/getbanners", r -> b.t("banners"));
        b.pub("GET home/gettopics", r -> topics(0));
        // kind 3 (good-thing labels) is read as a list of names; other kinds as topic objects
        b.pub("GET home/gettopics/*", r -> {
            if (r.argInt(0) != 3) return topics(r.argInt(0));
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> t : topics(3)) names.add(t.get("topic_name"));
            return names;
        });
        b.pub("GET home/getprices", r -> seed("prices"));
        b.pub("GET home/getindustrys", r -> seed("industrys"));
        b.pub("GET home/popularbytopic", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> t : topics(1)) {
                List<Object> users = new ArrayList<>();
                int asked = 0;
                for (Map<String, Object> c : b.t("consults")) {
                    if (alive(c) == null || i(c.get("topic_id")) != i(t.get("id"))) continue;
                    asked += b.paidOrders("consult", "target", c.get("id"));
                    Map<String, Object> u = b.user(i(c.get("user_id")));
                    if (u != null && users.size() < 5) users.add(m("user_id", u.get("id"), "nickname", u.get("nickname"), "headimgurl", str(u.get("headimgurl"))));
                }
                l.add(m("id", t.get("id"), "topic_id", t.get("id"), "topic_name", t.get("topic_name"), "topic_icon", t.get("topic_icon"),
                        "count", asked, "quiz_num", asked, "users", users));
            }
            l.sort(desc("count").thenComparing((x, y) -> ((List<?>) y.get("users")).size() - ((List<?>) x.get("users")).size()));
            return page(l, r);
        });
        b.pub("GET home/popularbyuser", r -> page(answerers(r.uid, null, desc("attent_num").thenComparing(desc("quiz_num"))), r));
        b.pub("GET home/suggestedbyuser", r -> page(answerers(r.uid, null, desc("score").thenComparing(desc("comment_num"))), r));
        b.pub("GET home/questionsbyuser", r -> page(answerers(r.uid, r.need("topic_id", "请选择话题"), desc("quiz_num")), r));
    }

    private int heat(String kind, Map<String, Object> p) {
        Map<String, Object> v = b.postView(kind, p, null);
        return i(v.get("browse_num")) + 5 * i(v.get("praise_num")) + 3 * i(v.get("comment_num")) + 5 * i(v.get("collect_num"));
    }

    /** Live posts of a kind, newest first (or hottest), filtered by keyword, topic id, label or a filter. */
    private List<Object> list(String kind, Req r, boolean hot, java.util.function.Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> l = new ArrayList<>();
        String kw = r.s("keyword"), topic = r.s("topic_id"), label = r.s("topic_label");
        for (Map<String, Object> p : b.t(kind)) {
            if (alive(p) == null || !matches(kw, p.get("title"), p.get("content"), b.userinfo(p.get("user_id"), null).get("nickname"))) continue;
            if (!topic.isEmpty() && !topic.equals(str(p.get("topic_id"))) || !label.isEmpty() && !label.equals(p.get("topic_label"))) continue;
            if (keep == null || keep.test(p)) l.add(0, p);
        }
        if (hot) l.sort((x, y) -> heat(kind, y) - heat(kind, x));
        return b.views(page(l, r), p -> b.postView(kind, p, r.uid));
    }

    /** Detail, publish, praise, collect and delete of one post kind. */
    private void posts(String kind, String base, String detail) {
        b.pub("GET " + detail, r -> {
            Map<String, Object> p = b.need(kind, r.arg(0), "内容不存在或已删除");
            p.put("browse_num", i(p.get("browse_num")) + 1);
            return b.postView(kind, p, r.uid);
        });
        String[][] toggles = {{"praise", "praisebyok", "praisebyclose", "点赞", "赞了你的帖子"}, {"collect", "collectbyok", "collectbyclose", "收藏", null}};
        for (String[] tg : toggles) {
            b.auth("POST " + base + "/*/" + tg[1], r -> {
                Map<String, Object> p = b.need(kind, r.arg(0), "内容不存在或已删除");
                if (!b.rel(tg[0], kind, p.get("id")).add(r.uid)) throw new Fail(400, "你已" + tg[3] + "过了");
                if (tg[4] != null)
                    b.notify(p.get("user_id"), "bar", r.uid, m("explain", tg[4], "bar_title", p.get("title"), "msg_type", 2, "message", ""));
                r.msg = tg[3] + "成功";
                return null;
            });
            b.auth("DELETE " + base + "/*/" + tg[2], r -> {
                Map<String, Object> p = b.need(kind, r.arg(0), "内容不存在或已删除");
                if (!b.rel(tg[0], kind, p.get("id")).remove(r.uid)) throw new Fail(400, "你还没有" + tg[3]);
                r.msg = "已取消" + tg[3];
                return null;
            });
        }
        b.auth("DELETE " + base + "/*/del", r -> {
            Map<String, Object> p = b.need(kind, r.arg(0), "内容不存在或已删除");
            if (i(p.get("user_id")) != r.uid) throw new Fail(400, "只能删除自己发布的内容");
            p.put("deleted", true);
            r.msg = "删除成功";
            return null;
        });
        b.pub("GET forumcontent/" + kind + "/*", r -> {
            Map<String, Object> p = b.row(kind, r.arg(0));
            if (p == null || alive(p) == null) return html("内容不存在", "<p>内容不存在或已删除</p>");
            StringBuilder imgs = new StringBuilder();
            for (String k : new String[]{"img01", "img02", "img03"})
                if (!str(p.get(k)).isEmpty()) imgs.append("<img style=\"max-width:100%\" src=\"").append(p.get(k)).append("\">");
            return html(str(p.get("title")), "<h2>" + p.get("title") + "</h2><p>" + b.userinfo(p.get("user_id"), null).get("nickname")
                    + " · " + p.get("create_time") + "</p><p>" + p.get("content") + "</p>" + imgs);
        });
    }

    private Map<String, Object> publish(String kind, Req r, Map<String, Object> extra) {
        Map<String, Object> p = m("user_id", r.uid, "title", r.need("title", "请输入标题"), "content", r.need("content", "请输入内容"));
        p.putAll(extra);
        for (String k : new String[]{"img01", "img02", "img03"}) p.put(k, r.s(k));
        p.put("browse_num", 0);
        r.msg = "发布成功";
        return b.insert(kind, p);
    }

    @SuppressWarnings("unchecked")
    private void forum() {
        b.pub("GET forum/getnewexperience", r -> list("experience", r, false, null));
        b.pub("GET forum/gethotexperience", r -> list("experience", r, true, null));
        b.pub("GET forum/getexperiencebytopic", r -> {
            r.need("topic_id", "请选择话题");
            return list("experience", r, false, null);
        });
        b.auth("GET forum/getcollectexperience", r -> list("experience", r, false, p -> b.rel("collect", "experience", p.get("id")).contains(r.uid)));
        b.pub("GET forum/getnewtreehole", r -> list("treehole", r, false, null));
        b.pub("GET forum/gethottreehole", r -> list("treehole", r, true, null));
        b.auth("POST forum/putexperience", r -> {
            Map<String, Object> t = b.row("topics", r.s("topic_id"));
            r.need("title", "请输入标题");
            r.need("content", "请输入内容");
            if (t == null || i(t.get("topic_type")) != 1) throw new Fail(400, "请选择标签");
            publish("experience", r, m("topic_id", t.get("id")));
            return null;
        });
        b.auth("POST forum/puttreehole", r -> {
            publish("treehole", r, m());
            return null;
        });
        b.pub("GET goodthing/getlistsbytopic", r -> list("goodthing", r, false, null));
        b.auth("GET goodthing/getlistsbycollect", r -> list("goodthing", r, false, p -> b.rel("collect", "goodthing", p.get("id")).contains(r.uid)));
        b.auth("POST goodthing/issue", r -> {
            r.need("title", "请输入标题");
            r.need("content", "请输入内容");
            String label = r.s("topic_label");
            boolean known = false;
            for (Map<String, Object> t : topics(3)) known |= label.equals(t.get("topic_name"));
            if (!known) throw new Fail(400, "请选择标签");
            publish("goodthing", r, m("topic_label", label));
            return null;
        });
        String[][] keywords = {{"forum/getkeywordbyexperience", "experience"}, {"forum/getkeywordbytreehole", "treehole"},
                {"goodthing/getkeyword", "goodthing"}, {"goods/getkeywordbygoods", "goods"}};
        for (String[] k : keywords)
            b.pub("GET " + k[0], r -> ((Map<String, Object>) seed("keywords")).getOrDefault(k[1], new ArrayList<>()));
    }

    private static final String[] KINDS = {"experience", "treehole", "goodthing", "consult", "familyteach", "goods"};

    private void comments() {
        for (String kind : KINDS) {
            b.pub("GET comment/getby" + kind + "/*", r -> {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : b.t("comments")) if (kind.equals(c.get("kind")) && r.arg(0).equals(str(c.get("target")))) l.add(0, c);
                return b.views(page(l, r), c -> commentView(c, r.uid));
            });
            b.auth("POST comment/putby" + kind, r -> {
                String text = r.need("comment_content", "评论内容不能为空");
                if (text.length() > 500) throw new Fail(400, "评论不能超过500字");
                r.msg = "评论成功";
                if (kind.equals("experience") || kind.equals("treehole") || kind.equals("goodthing")) {
                    Map<String, Object> p = b.need(kind, r.need("id", "内容不存在或已删除"), "内容不存在或已删除");
                    b.insert("comments", m("kind", kind, "target", p.get("id"), "user_id", r.uid, "owner", p.get("user_id"),
                            "comment_content", text, "score", 0));
                    b.notify(p.get("user_id"), "bar", r.uid, m("explain", "评论了你的帖子", "bar_title", p.get("title"), "msg_type", 1, "message", text));
                    return null;
                }
                // consult, family teach and goods are rated through the paid order
                Map<String, Object> o = b.row("orders", r.need("order_id", "订单不存在"));
                if (o == null || !kind.equals(o.get("kind")) || i(o.get("user_id")) != r.uid) throw new Fail(400, "订单不存在");
                if (i(o.get("pay_status")) != 1) throw new Fail(400, "订单未支付，不能评价");
                if (o.get("comment_id") != null) throw new Fail(400, "该订单已评价");
                int score = i(r.s("score"));
                if (score < 1 || score > 5) throw new Fail(400, "请设置评价星级");
                Map<String, Object> c = b.insert("comments", m("kind", kind, "target", o.get("target"), "user_id", r.uid, "owner", o.get("by_uid"),
                        "comment_content", text, "score", score, "order_id", o.get("id")));
                o.put("comment_id", c.get("id"));
                b.notify(o.get("by_uid"), "consult", r.uid, m("explain", "评价了你的订单（" + score + "星）：" + text, "order_no", o.get("order_no")));
                return null;
            });
            b.auth("POST comment/praiseokby" + kind + "/*", r -> {
                Map<String, Object> c = comment(kind, r);
                if (!b.rel("praise", "comment", c.get("id")).add(r.uid)) throw new Fail(400, "你已点赞过了");
                r.msg = "点赞成功";
                return null;
            });
            b.auth("DELETE comment/praisecloseby" + kind + "/*", r -> {
                Map<String, Object> c = comment(kind, r);
                if (!b.rel("praise", "comment", c.get("id")).remove(r.uid)) throw new Fail(400, "你还没有点赞");
                r.msg = "已取消点赞";
                return null;
            });
        }
    }

    private Map<String, Object> comment(String kind, Req r) {
        Map<String, Object> c = b.row("comments", r.arg(0));
        if (c == null || !kind.equals(c.get("kind"))) throw new Fail(400, "评论不存在");
        return c;
    }

    private Map<String, Object> commentView(Map<String, Object> c, Integer viewer) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Set<Integer> praise = b.rel("praise", "comment", c.get("id"));
        v.put("score", str(c.get("score")));
        v.put("praise_num", praise.size());
        v.put("praise", viewer != null && praise.contains(viewer) ? m("id", c.get("id"), "t_id", c.get("id"), "user_id", viewer) : null);
        v.put("userinfo", b.userinfo(c.get("user_id"), viewer));
        return v;
    }
}
