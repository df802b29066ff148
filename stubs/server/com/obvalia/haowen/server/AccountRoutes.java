// Stand-in backend routes: token (register, login, SMS codes), user profile and settings, userhome, uploads, messages, system pages.
package com.obvalia.haowen.server;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static com.obvalia.haowen.server.Backend.*;

class AccountRoutes {
    private final Backend b;

    AccountRoutes(Backend b) {
        this.b = b;
        token();
        user();
        userhome();
        uploads();
        messages();
        system();
    }

    private Map<String, Object> login(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.tokens.put(token, i(u.get("id")));
        return m("token", token, "uid", i(u.get("id")), "user", m("mobile", str(u.get("mobile")), "nickname", u.get("nickname")));
    }

    private String mobile(String s) {
        if (!s.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return s;
    }

    private void checkCode(Req r) {
        String code = r.need("mobile_code", "请输入验证码");
        if (!code.equals(b.smsCodes.get(r.s("mobile")))) throw new Fail(400, "验证码错误");
    }

    private String sendCode(String mobile) {
        String code = String.format("%06d", b.random.nextInt(1000000));
        b.smsCodes.put(mobile, code);
        // No SMS is sent here: the code only goes to the log, so it has to be read from there.
        log("SMS to " + mobile + ": verification code " + code);
        return "验证码已发送";
    }

    private void token() {
        b.pub("GET token/sendcodebyreg/*", r -> {
            String mobile = mobile(r.arg(0));
            if (b.userByMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
            r.msg = sendCode(mobile);
            return null;
        });
        b.pub("GET token/sendcodebyfgpwd/*", r -> {
            String mobile = mobile(r.arg(0));
            if (b.userByMobile(mobile) == null) throw new Fail(400, "该手机号未注册");
            r.msg = sendCode(mobile);
            return null;
        });
        b.pub("POST token/register", r -> {
            String mobile = mobile(r.need("mobile", "请输入手机号"));
            if (b.userByMobile(mobile) != null) throw new Fail(400, "该手机号已注册");
            checkCode(r);
            String password = r.need("password", "请输入密码");
            if (password.length() < 6) throw new Fail(400, "密码不能少于6位");
            b.smsCodes.remove(mobile);
            Map<String, Object> u = b.insert("users", m("mobile", mobile, "password", password, "nickname", "用户" + mobile.substring(7),
                    "headimgurl", "", "sex", 1, "signature", "", "identity", "", "self_description", "", "wall", "", "is_auth", 0, "balance", 0.0));
            b.notify(u.get("id"), "system", null, m("title", "欢迎加入", "content", "注册成功，快去提问或分享你的经验吧。"));
            r.msg = "注册成功";
            return login(u);
        });
        b.pub("POST token/login", r -> {
            Map<String, Object> u = b.userByMobile(r.need("account", "请输入手机号"));
            if (u == null || !str(u.get("password")).equals(r.need("password", "请输入密码"))) throw new Fail(400, "手机号或密码错误");
            r.msg = "登录成功";
            return login(u);
        });
        b.pub("PUT token/setpassword", r -> {
            Map<String, Object> u = b.userByMobile(mobile(r.need("mobile", "请输入手机号")));
            if (u == null) throw new Fail(400, "该手机号未注册");
            checkCode(r);
            String password = r.need("password", "请输入密码");
            if (password.length() < 6) throw new Fail(400, "密码不能少于6位");
            b.smsCodes.remove(r.s("mobile"));
            u.put("password", password);
            r.msg = "密码已重置";
            return null;
        });
        b.auth("POST token/setmobile", r -> {
            String mobile = mobile(r.need("mobile", "请输入手机号"));
            Map<String, Object> other = b.userByMobile(mobile);
            if (other != null && i(other.get("id")) != r.uid) throw new Fail(400, "该手机号已被绑定");
            checkCode(r);
            b.smsCodes.remove(mobile);
            b.user(r.uid).put("mobile", mobile);
            r.msg = "绑定成功";
            return null;
        });
        // The WeChat code stands for the WeChat account here: the same code logs into the same user.
        b.pub("GET token/oauthlogin/*", r -> {
            for (Map<String, Object> u : b.t("users")) if (r.arg(0).equals(u.get("wx_code"))) return login(u);
            if (r.arg(0).isEmpty()) throw new Fail(400, "授权失败");
            Map<String, Object> u = b.insert("users", m("mobile", "", "password", "", "nickname", "微信用户", "headimgurl", "", "sex", 1,
                    "signature", "", "identity", "", "self_description", "", "wall", "", "is_auth", 0, "balance", 0.0, "wx_code", r.arg(0)));
            u.put("nickname", "微信用户" + u.get("id"));
            return login(u);
        });
    }

    private void user() {
        b.auth("GET user/info", r -> b.userFull(b.user(r.uid), r.uid));
        b.auth("PUT user/updateinfo", r -> {
            Map<String, Object> u = b.user(r.uid);
            String nickname = r.need("nickname", "请输入昵称");
            if (nickname.length() > 20) throw new Fail(400, "昵称不能超过20个字");
            u.put("nickname", nickname);
            for (String k : new String[]{"signature", "identity", "self_description"}) if (r.p.containsKey(k)) u.put(k, r.s(k));
            if (r.p.containsKey("sex")) u.put("sex", i(r.s("sex")) == 1 ? 1 : 2);
            r.msg = "修改成功";
            return null;
        });
        // education and job lists, each with its certification (auth_img + check_log)
        String[][] kinds = {{"geteducation", "updateeducation", "educations", "education"}, {"getuserjod", "updateuserjod", "jobs", "jobs"}};
        for (String[] k : kinds) {
            b.auth("GET user/" + k[0], r -> b.user(r.uid).getOrDefault(k[3], new ArrayList<>()));
            b.auth("POST user/" + k[1], r -> {
                List<Object> l = jsonList(r.need(k[2], "请填写信息"), "信息格式错误");
                for (Object o : l) if (!(o instanceof Map)) throw new Fail(400, "信息格式错误");
                b.user(r.uid).put(k[3], l);
                r.msg = "保存成功";
                return null;
            });
        }
        String[][] auths = {{"geteducationauth", "updateeducationauth", "edu_auth", "学历认证"}, {"getuserjodauth", "updateuserjodauth", "job_auth", "职业认证"}};
        for (String[] k : auths) {
            b.auth("GET user/" + k[0], r -> b.user(r.uid).get(k[2]));
            b.auth("POST user/" + k[1], r -> {
                String img = r.need("auth_img", "请上传认证材料");
                b.user(r.uid).put(k[2], m("auth_img", img, "check_log", m("check_status", "0", "check_content", "")));
                b.notify(r.uid, "system", null, m("title", k[3] + "已提交", "content", "你的" + k[3] + "材料已提交，请等待审核。"));
                r.msg = "提交成功，请等待审核";
                return null;
            });
        }
        b.auth("GET user/getbalance", r -> m("balance", money(b.balance(r.uid))));
        b.auth("GET user/getuserbilings", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> bill : b.t("bills")) if (i(bill.get("user_id")) == r.uid) l.add(0, bill);
            return page(l, r);
        });
        b.auth("GET user/getembodyinfo", r -> {
            Map<String, Object> last = null;
            for (Map<String, Object> e : b.t("embodys")) if (i(e.get("user_id")) == r.uid) last = e;
            return last;
        });
        b.auth("POST user/applyembody", r -> {
            String name = r.need("name", "请填写名字"), card = r.need("bank_card", "请填写银行卡号");
            double amount = num(r.need("money", "请填写提现金额"));
            if (amount <= 0) throw new Fail(400, "请输入正确的提现金额");
            if (amount > b.balance(r.uid)) throw new Fail(400, "余额不足");
            b.setBalance(r.uid, b.balance(r.uid) - amount);
            b.insert("embodys", m("user_id", r.uid, "name", name, "open_bank", "", "bank_card", card, "money", money(amount), "status", 0));
            b.insert("bills", m("user_id", r.uid, "explain", "提现", "money", money(amount), "type", 2, "pay_type", 3));
            b.notify(r.uid, "system", null, m("title", "提现申请已提交", "content", "提现 ¥" + money(amount) + " 已提交，将在3个工作日内到账。"));
            r.msg = "提现申请已提交";
            return null;
        });
        b.auth("POST user/complaint", r -> {
            b.insert("complaints", m("user_id", r.uid, "complaint", r.need("complaint", "请输入反馈内容")));
            b.notify(r.uid, "system", null, m("title", "反馈已收到", "content", "感谢你的反馈，我们会尽快处理。"));
            r.msg = "提交成功";
            return null;
        });
        b.auth("GET user/doattention/*", r -> {
            int target = r.argInt(0);
            if (b.user(target) == null) throw new Fail(400, "用户不存在");
            if (target == r.uid) throw new Fail(400, "不能关注自己");
            if (!b.rel("follow", r.uid).add(target)) throw new Fail(400, "已关注该用户");
            r.msg = "关注成功";
            return null;
        });
        b.auth("GET user/closeattention/*", r -> {
            if (!b.rel("follow", r.uid).remove(r.argInt(0))) throw new Fail(400, "未关注该用户");
            r.msg = "已取消关注";
            return null;
        });
        b.auth("GET user/getattentions", r -> page(followed(r.uid, r.uid), r));
        b.auth("GET user/getpaidconsultation", r -> b.views(b.consultsOf(r.uid), c ->
                m("id", c.get("id"), "describe", c.get("describe"), "topic_name", b.topicName(c.get("topic_id")), "topic_id", c.get("topic_id"), "price", c.get("price"))));
        // The list sent replaces the user's consult items; an item on the same topic keeps its id (and so its orders and comments).
        b.auth("POST user/openpaidconsultation", r -> {
            if (i(b.user(r.uid).get("is_auth")) != 1) throw new Fail(400, "学历未认证或未通过");
            List<Object> l = jsonList(r.need("consultats", "请填写咨询信息"), "咨询信息格式错误");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object o : l) {
                Map<?, ?> c = o instanceof Map ? (Map<?, ?>) o : new HashMap<>();
                String topic = str(c.get("topic_id")), describe = str(c.get("describe")), price = str(c.get("price")).split("/")[0]; // the picker sends "10/h"
                if (b.row("topics", topic) == null) throw new Fail(400, "请选择话题标签");
                if (describe.trim().isEmpty()) throw new Fail(400, "请输入描述");
                if (price.isEmpty() || num(price) < 0 || !price.matches("[0-9.]+")) throw new Fail(400, "请选择价格");
                items.add(m("topic_id", i(topic), "describe", describe, "price", price));
            }
            if (items.isEmpty()) throw new Fail(400, "请填写咨询信息");
            List<Map<String, Object>> old = b.consultsOf(r.uid);
            for (Map<String, Object> item : items) {
                Map<String, Object> same = null;
                for (Map<String, Object> c : old) if (i(c.get("topic_id")) == i(item.get("topic_id"))) same = c;
                if (same != null) {
                    same.putAll(item);
                    old.remove(same);
                } else {
                    item.put("user_id", r.uid);
                    b.insert("consults", item);
                }
            }
            for (Map<String, Object> c : old) c.put("deleted", true);
            r.msg = "开通成功";
            return null;
        });
        b.auth("POST user/delconsult/*", r -> {
            Map<String, Object> c = b.need("consults", r.arg(0), "话题不存在");
            if (i(c.get("user_id")) != r.uid) throw new Fail(400, "只能删除自己的话题");
            c.put("deleted", true);
            r.msg = "删除成功";
            return null;
        });
    }

    /** Users that uid follows, as list rows seen by viewer. */
    private List<Object> followed(int uid, Integer viewer) {
        List<Object> l = new ArrayList<>();
        for (Integer f : b.rel("follow", uid)) {
            Map<String, Object> u = b.user(f);
            if (u != null) l.add(b.userCard(u, viewer, null));
        }
        return l;
    }

    private void userhome() {
        b.auth("GET userhome/*/info", r -> {
            Map<String, Object> u = b.user(r.argInt(0));
            if (u == null) throw new Fail(400, "用户不存在");
            return b.userFull(u, r.uid);
        });
        b.pub("GET userhome/*/topics", r -> page(b.views(b.consultsOf(r.argInt(0)), c -> b.consultView(c, r.uid)), r));
        b.pub("GET userhome/*/goods", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : b.t("goods"))
                if (alive(g) != null && i(g.get("user_id")) == r.argInt(0)) l.add(0, TradeRoutes.goodsView(b, g, r.uid));
            return page(l, r);
        });
        b.pub("GET userhome/*/experiences", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> p : b.t("experience"))
                if (alive(p) != null && i(p.get("user_id")) == r.argInt(0)) l.add(0, b.postView("experience", p, r.uid));
            return page(l, r);
        });
        b.pub("GET userhome/*/attentionusers", r -> page(followed(r.argInt(0), r.uid), r));
    }

    private void uploads() {
        String[][] kinds = {{"uploadfile", null}, {"uploadheadimg", "headimgurl"}, {"uploadwallimg", "wall"}};
        for (String[] k : kinds) {
            b.auth("POST upload/" + k[0], r -> {
                Object[] f = r.files.get("file");
                if (f == null || ((byte[]) f[2]).length == 0) throw new Fail(400, "请选择文件");
                String filename = str(f[0]), ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
                String name = "f" + b.nextId++ + ext.replaceAll("[^.a-z0-9]", "");
                String type = str(f[1]).startsWith("application/octet") && ext.matches("\\.jpe?g|\\.png|\\.gif|\\.webp")
                        ? "image/" + ext.substring(1).replace("jpg", "jpeg") : str(f[1]);
                b.uploads.put(name, new Object[]{type, f[2]});
                String url = b.url() + "/uploads/" + name;
                if (k[1] != null) b.user(r.uid).put(k[1], url);
                r.msg = "上传成功";
                return m("img_url", url);
            });
        }
        b.pub("GET /uploads/*", r -> {
            Object[] f = b.uploads.get(r.arg(0));
            if (f == null) throw new Fail(404, "文件不存在");
            return new Raw(str(f[0]), (byte[]) f[1]);
        });
        b.pub("GET /static/*", r -> new Raw("image/png", png(r.arg(0))));
    }

    private void messages() {
        String[][] cats = {{"bysystem", "system"}, {"bybar", "bar"}, {"byconsult", "consult"}};
        for (String[] c : cats) {
            b.auth("GET message/" + c[0], r -> {
                List<Map<String, Object>> l = mine(r.uid, c[1]);
                List<Map<String, Object>> shown = page(l, r);
                for (Map<String, Object> msg : shown) msg.put("is_read", 1);
                return b.views(shown, this::messageView);
            });
        }
        b.auth("GET message/getunreadcount", r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String[] c : cats) {
                List<Map<String, Object>> l = mine(r.uid, c[1]);
                int unread = 0;
                for (Map<String, Object> msg : l) if (i(msg.get("is_read")) == 0) unread++;
                d.put(c[1] + "_msg", m("unread_count", unread, "new_msg", l.isEmpty() ? null : messageView(l.get(0))));
            }
            return d;
        });
    }

    /** The user's messages of one category, newest first. */
    private List<Map<String, Object>> mine(int uid, String cat) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> msg : b.t("messages")) if (i(msg.get("user_id")) == uid && cat.equals(msg.get("cat"))) l.add(0, msg);
        return l;
    }

    private Object messageView(Map<String, Object> msg) {
        Map<String, Object> v = new LinkedHashMap<>(msg);
        v.put("send_time", msg.get("create_time"));
        v.put("userinfo", msg.get("from_uid") == null ? m("nickname", "系统通知", "headimgurl", "") : b.userinfo(msg.get("from_uid"), null));
        return v;
    }

    @SuppressWarnings("unchecked")
    private void system() {
        String[][] pages = {{"gethelp", "help", "帮助中心"}, {"getabout", "about", "关于我们"}, {"getuseragreement", "useragreement", "用户协议"},
                {"getprivacyagreement", "privacyagreement", "隐私协议"}, {"getcontactus", "contactus", "联系我们"}};
        for (String[] p : pages)
            b.pub("GET system/" + p[0], r -> html(p[2], str(((Map<String, Object>) b.seed.get("pages")).get(p[1]))));
        b.pub("GET system/getproblems", r -> b.views(b.t("problems"), p -> m("id", p.get("id"), "title", p.get("title"))));
        b.pub("GET system/getproblem/*", r -> {
            Map<String, Object> p = b.row("problems", r.arg(0));
            if (p == null) return new Raw("text/html; charset=utf-8", "<html><body>问题不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return html(str(p.get("title")), "<h3>" + p.get("title") + "</h3>" + p.get("content"));
        });
    }
}
