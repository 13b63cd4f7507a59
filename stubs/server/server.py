#!/usr/bin/env python3
"""The project's replacement for the app's web service (com.rallara).

A stand-in for the real server, which can't be had. It answers the app's web methods
(POST /<Service>.asmx/<Method> with a JSON body; reply {"d": "<JSON text {Code,Msg,Info}>"}),
the billing stand-in's notify (POST /alipay/notify) and static files under /static/.
Standard library only. State lives in a sqlite3 file made fresh from seed.json at every start.

    python3 stubs/server/server.py [--port 8080] [--page-size 3] [--db FILE]
"""
import argparse, base64, hashlib, json, math, mimetypes, os, random, secrets, sqlite3, sys, tempfile, threading, traceback, uuid
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FMT = "%Y-%m-%d %H:%M:%S"
SEED_TIME = "2024-01-01 09:00:00"
OK, NOMORE = "成功", "没有更多数据了"
DB = BASE = UPLOAD = None
PAGE, CONFIG, LOCK, METHODS = 3, {}, threading.Lock(), {}
# paper kind -> (relation table, id parameter, ErrorType, timed)
KINDS = {"simulation": ("SimulationTest", "SimulationTestId", 1, True), "day": ("QuestionOfDay", "QuestionOfDayId", 2, False),
         "month": ("TestOfMonth", "TestOfMonthId", 3, True), "detail": ("Detail", "DetailId", 4, False)}
USER_TABLES = """
create table User(Id integer primary key, UserAccount unique, PasswordHash, UserName, Sex, Birthday, Email, Telephone,
  HeadImage, Source, UserType default 0, UniqueId, CreateTime);
create table Feedback(Id integer primary key, UserAccount, Content, CreateTime);
create table Note(Id integer primary key, UserAccount, Id_Detail, SubjectId, NoteInfo, TimePoint, CreateTime);
create table Comment(Id integer primary key, UserAccount, Id_Detail, Content, CreateTime);
create table QandA(Id integer primary key, UserAccount, Id_Detail, QuestionInfo, CreateTime, AnswerInfo, AnswerUser, AnswerTime);
create table AnswerSheet(Id integer primary key, UserAccount, Kind, Id_Relation, Id_TestPaper, TotalGrade, CreateTime);
create table AnswerItem(Id_Sheet, Id_Question, UserAnswer, IsRight, GetGrade);
create table ErrorQuestion(Id integer primary key, UserAccount, Id_Question, Id_TestPaper, TestPaperTitle, UserAnswer, ErrorType, CreateTime);
create table Orders(Id integer primary key, OrderNumber unique, UserAccount, UserName, ConnectPhone, InvoiceTitle, Email, PayType,
  OrderPrice, PayStatus, OrderStatus, CreateTime, PayTime);
create table OrderItem(Id_Order, Id_Product, ProductNumber, Price);
create table MailOutbox(Id integer primary key, ToAddr, Subject, Body, CreateTime);
"""


class Fail(Exception):
    """Raised by a method: reply Code 2 with this text as Msg."""


class Args:
    """Request parameters, names matched case-insensitively."""
    def __init__(self, d):
        self.d = {str(k).lower(): v for k, v in d.items()}

    def get(self, name):
        return self.d.get(name.lower())

    def s(self, name):
        v = self.get(name)
        if isinstance(v, float) and v.is_integer():
            v = int(v)
        return None if v is None else str(v)

    def i(self, name, default=None):
        v = self.get(name)
        try:
            return int(v) if isinstance(v, (int, float)) else int(str(v).strip())
        except (TypeError, ValueError):
            return default

    def text(self, name):  # text the app URL-encodes
        v = self.s(name)
        return None if v is None else unquote_plus(v)

    def list(self, name):
        v = self.get(name)
        if isinstance(v, str):
            try:
                v = json.loads(v)
            except ValueError:
                v = None
        return [Args(x) for x in v if isinstance(x, dict)] if isinstance(v, list) else []


def q(sql, *p):
    return [dict(r) for r in DB.execute(sql, p)]


def q1(sql, *p):
    r = q(sql, *p)
    return r[0] if r else None


def ex(sql, *p):
    return DB.execute(sql, p).lastrowid


def now():
    return datetime.now().strftime(FMT)


def url(p):
    return BASE + p.lstrip("/") if isinstance(p, str) and p.startswith("/") else p


def b64url(p):
    return base64.b64encode(url(p).encode()).decode() if p else None


def pick(d, keys):
    return {k: d.get(k) for k in keys.split()}


def ok(info=None, msg=OK):
    return 0, msg, info or []


def paged(rows, a, fn):
    page = max(a.i("CurrentPage", 1), 1)
    part = rows[(page - 1) * PAGE:page * PAGE]
    return (0, OK, [fn(r) for r in part]) if part else (1, NOMORE, [])


def web(service, *names):
    def reg(fn):
        for n in names:
            METHODS[f"{service}WebService.asmx/{n}".lower()] = fn
        return fn
    return reg


# ---------------------------------------------------------------- users
def hash_pw(pw, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + "$" + hashlib.pbkdf2_hmac("sha256", pw.encode(), salt.encode(), 20000).hex()


def check_pw(pw, h):
    return bool(h) and secrets.compare_digest(hash_pw(pw or "", h.split("$")[0]), h)


def account(a):
    v = a.s("UserAccount")
    return None if v in (None, "", "null") else v


def user(acct):
    return q1("select * from User where UserAccount=?", acct) if acct else None


def need_user(a):
    u = user(account(a))
    if not u:
        raise Fail("请先登录")
    return u


def user_json(u):
    return dict(pick(u, "Id UserAccount Password UserName Sex"), StrBirthday=u["Birthday"], Email=u["Email"], Telephone=u["Telephone"],
                HeadImage=url(u["HeadImage"]), Source=u["Source"], StrCreateTime=u["CreateTime"], UserType=u["UserType"],
                UniqueId=u["UniqueId"], CreateTime=u["CreateTime"])


def add_user(acct, pw, user_type=0, **f):
    return ex("insert into User(UserAccount, PasswordHash, UserType, UserName, Sex, Birthday, Email, Telephone, Source, UniqueId, CreateTime)"
              " values(?,?,?,?,?,?,?,?,?,?,?)", acct, hash_pw(pw) if pw else None, user_type, f.get("UserName"), f.get("Sex"),
              f.get("Birthday"), f.get("Email"), f.get("Telephone"), f.get("Source"), f.get("UniqueId"), f.get("CreateTime") or now())


@web("User", "CheckLogin")
def check_login(a):
    u = user(account(a))
    if not u or u["UserType"] != 0 or not check_pw(a.s("Password"), u["PasswordHash"]):
        raise Fail("用户名或密码错误")
    return ok([user_json(u)], "登录成功")


@web("User", "CheckUniteLogin")
def check_unite_login(a):
    uid, kind = a.s("UniqueId"), a.i("UserType", 1)
    if not uid or uid == "null" or kind not in (1, 2):
        raise Fail("登录失败")
    u = q1("select * from User where UserType=? and UniqueId=?", kind, uid)
    if not u:
        if user(uid):
            raise Fail("该账号已存在")
        add_user(uid, None, kind, UniqueId=uid, Source=a.s("Source"))
        u = user(uid)
    return ok([user_json(u)], "登录成功")


@web("User", "AddUserInfo")
def add_user_info(a):
    acct, pw = account(a), a.s("Password")
    if not acct or not pw:
        raise Fail("账号和密码不能为空")
    if user(acct):
        raise Fail("该账号已存在")
    add_user(acct, pw, Email=a.s("Email"), Telephone=a.s("Telephone"), Source=a.s("Source"))
    return ok(msg="注册成功")


@web("User", "UpdateUserInfo")
def update_user_info(a):
    u = user(account(a))
    if not u:
        raise Fail("用户不存在")
    b = (a.s("StrBirthday") or "").strip()
    ex("update User set UserName=?, Sex=?, Birthday=?, Email=?, Telephone=? where Id=?", a.s("UserName"), a.i("Sex"),
       (b + " 00:00:00" if len(b) == 10 else b) or None, a.s("Email"), a.s("Telephone"), u["Id"])
    return ok(msg="修改成功")


@web("User", "UpdateUserPassword")
def update_user_password(a):
    u = user(account(a))
    if not u or u["UserType"] != 0:
        raise Fail("用户不存在")
    if not check_pw(a.s("OldPassword"), u["PasswordHash"]):
        raise Fail("原密码错误")
    if not a.s("Password"):
        raise Fail("新密码不能为空")
    ex("update User set PasswordHash=? where Id=?", hash_pw(a.s("Password")), u["Id"])
    return ok(msg="密码修改成功")


@web("User", "ForgetUserPassword")
def forget_user_password(a):
    u, mail = user(account(a)), (a.s("Email") or "").strip()
    if not u or u["UserType"] != 0 or not mail or (u["Email"] or "").lower() != mail.lower():
        raise Fail("账号与邮箱不匹配")
    pw = "".join(random.choice("abcdefghjkmnpqrstuvwxyz23456789") for _ in range(8))
    ex("update User set PasswordHash=? where Id=?", hash_pw(pw), u["Id"])
    ex("insert into MailOutbox(ToAddr, Subject, Body, CreateTime) values(?,?,?,?)", u["Email"], "密码重置",
       f"您好，{u['UserAccount']}：您的新密码是 {pw} ，请登录后及时修改。", now())
    return ok(msg="新密码已发送到您的邮箱")


@web("User", "AddUserFeedback")
def add_user_feedback(a):
    u, text = need_user(a), (a.text("Content") or "").strip()
    if not text:
        raise Fail("内容不能为空")
    ex("insert into Feedback(UserAccount, Content, CreateTime) values(?,?,?)", u["UserAccount"], text, now())
    return ok(msg="提交成功")


@web("User", "UploadUserHeadImage")
def upload_user_head_image(a):
    u = need_user(a)
    try:
        data = base64.b64decode("".join((a.s("ImageData") or "").replace(" ", "+").split()))
    except ValueError:
        data = b""
    if not data:
        raise Fail("图片数据无效")
    name = uuid.uuid4().hex + (".png" if data[:4] == b"\x89PNG" else ".jpg")
    with open(os.path.join(UPLOAD, name), "wb") as f:
        f.write(data)
    ex("update User set HeadImage=? where Id=?", "/static/upload/" + name, u["Id"])
    return ok([{"HeadImage": url("/static/upload/" + name)}], "上传成功")


# ---------------------------------------------------------------- notes, questions, comments
def detail(did):
    d = q1("select d.*, s.Id_Subject from Detail d join Section s on s.Id=d.Id_Section where d.Id=?", did)
    if not d:
        raise Fail("视频不存在")
    return d


def add_user_text(a, field):
    u, d, text = need_user(a), detail(a.i("DetailId")), (a.text(field) or "").strip()
    if not text:
        raise Fail("内容不能为空")
    return u["UserAccount"], d, text


@web("User", "AddUserNote")
def add_user_note(a):
    acct, d, text = add_user_text(a, "Note")
    sid = a.i("SubjectId", d["Id_Subject"])
    ex("insert into Note(UserAccount, Id_Detail, SubjectId, NoteInfo, TimePoint, CreateTime) values(?,?,?,?,?,?)",
       acct, d["Id"], sid, text, a.i("TimePoint", 0), now())
    return ok(msg="提交成功")


@web("User", "AddUserQandA")
def add_user_qanda(a):
    acct, d, text = add_user_text(a, "QuesInfo")
    ex("insert into QandA(UserAccount, Id_Detail, QuestionInfo, CreateTime) values(?,?,?,?)", acct, d["Id"], text, now())
    return ok(msg="提交成功")


@web("User", "AddUserComment")
def add_user_comment(a):
    acct, d, text = add_user_text(a, "Content")
    ex("insert into Comment(UserAccount, Id_Detail, Content, CreateTime) values(?,?,?,?)", acct, d["Id"], text, now())
    return ok(msg="提交成功")


NOTE_SQL = "select n.*, n.CreateTime StrCreateTime, d.Title DetailTitle from Note n left join Detail d on d.Id=n.Id_Detail where n.UserAccount=?"


@web("User", "GetUserNotesByUserAccountAndDetailId")
def get_notes_by_detail(a):
    rows = q(NOTE_SQL + " and n.Id_Detail=? order by n.Id desc", account(a), a.i("DetailId"))
    return ok([pick(r, "StrCreateTime NoteInfo UserAccount Id_Detail") for r in rows])


@web("User", "GetUserNotesByUserAccount")
def get_notes(a):
    return paged(q(NOTE_SQL + " order by n.Id desc", account(a)), a,
                 lambda r: pick(r, "StrCreateTime NoteInfo DetailTitle Id_Detail SubjectId TimePoint UserAccount CreateTime"))


@web("User", "GetUserCommentByUserAccount")
def get_comments(a):
    rows = q("select c.*, c.CreateTime StrCreateTime, d.Title DetailTitle from Comment c left join Detail d on d.Id=c.Id_Detail"
             " where c.UserAccount=? order by c.Id desc", account(a))
    return paged(rows, a, lambda r: pick(r, "StrCreateTime Content DetailTitle Id UserAccount Id_Detail"))


QA_SQL = "select *, CreateTime StrCreateTime, AnswerTime StrAnswerTime from QandA "
QA_KEYS = "StrCreateTime UserAccount QuestionInfo AnswerInfo Id AnswerUser StrAnswerTime Id_Detail"


@web("User", "GetUserQandA")
def get_user_qanda(a):
    return paged(q(QA_SQL + "where UserAccount=? order by CreateTime desc, Id desc", account(a)), a, lambda r: pick(r, QA_KEYS))


@web("User", "GetQandA")
def get_qanda(a):
    rows = q(QA_SQL + "order by AnswerInfo is null, CreateTime desc, Id desc")
    return paged(rows, a, lambda r: pick(r, QA_KEYS))


# ---------------------------------------------------------------- papers, grading, error book
def paper(pid):
    p = q1("select * from TestPaper where Id=?", pid)
    ids = json.loads(p["Questions"])
    rows = {r["Id"]: r for r in q(f"select * from Question where Id in ({','.join('?' * len(ids))})", *ids)}
    return p, [rows[i] for i in ids]


def question_json(r, items=None):
    """One question; items (question id -> stored answer) fills the answer fields, else they stay null."""
    opts = [o if isinstance(o, list) else [o, None, None, None] for o in json.loads(r["Options"])]
    d = pick(r, "Id Id_Types QuestionTitle QuestionTitlePicture UserAnswer IsRight Answer AnswerAnalyse AnswerAnalysePicture GetGrade"
                " CreateTime RemarkInfo QTPicturewidth QTPictureheight OptionList APictureheight APicturewidth")
    d["QuestionTitlePicture"] = url(r["QuestionTitlePicture"])
    d["OptionList"] = [{"Id": r["Id"] * 10 + k + 1, "Option": chr(65 + k), "Content": o[0], "ContentPicture": url(o[1]),
                        "Id_QuestionBank": r["Id"], "ContentPictureHeight": o[3], "ContentPictureWidth": o[2]} for k, o in enumerate(opts)]
    if items is None:
        d.update(Answer=None, AnswerAnalyse=None, AnswerAnalysePicture=None, APictureheight=None, APicturewidth=None)
    else:
        it = items.get(r["Id"]) or {}
        d.update(UserAnswer=it.get("UserAnswer"), IsRight=bool(it.get("IsRight")), GetGrade=it.get("GetGrade") or 0,
                 AnswerAnalyse=r["AnswerAnalyse"] or "暂无", AnswerAnalysePicture=url(r["AnswerAnalysePicture"]))
    return d


def paper_page(pid, page, rel, timed, items=None, total=None, whole=False):
    p, qs = paper(pid)
    size = max(len(qs), 1) if whole else PAGE
    part = qs[(page - 1) * size:page * size] if page >= 1 else []
    return {"QuestionList": [question_json(r, items) for r in part], "TestPaperId": pid, "TotalQuestion": len(qs),
            "TotalPage": max(1, math.ceil(len(qs) / size)), "CurrentPage": page,
            "PageDate": p["TimeLimit"] if timed and items is None else None,
            "TotalGrade": sum(r["Grade"] for r in qs) if items is None else total, "Id_Relation": rel}


def relation(kind, rid, pid=None):
    table = KINDS[kind][0]
    r = q1(f"select * from {table} where Id=?", rid) if rid is not None else None
    if pid is not None and (r is None or r["Id_TestPaper"] != pid):  # a stale Id_Relation: go by the paper
        r = q1(f"select * from {table} where Id_TestPaper=? order by Id", pid) or r
    if r is None or r.get("PushDate", "") > now():
        raise Fail("试卷不存在")
    if not r["Id_TestPaper"]:
        raise Fail("该视频暂无试题")
    return r


def norm(ans):
    """Full-width to half-width, trim, upper-case, split on / or , and sort."""
    s = "".join(" " if c == "\u3000" else chr(ord(c) - 0xFEE0) if "\uff01" <= c <= "\uff5e" else c for c in ans or "")
    return "/".join(sorted(x.strip() for x in s.upper().replace(",", "/").split("/") if x.strip()))


def get_paper(kind, a):
    rel = relation(kind, a.i(KINDS[kind][1]))
    page = 1 if kind == "detail" else max(a.i("CurrentPage", 1), 1)
    return ok([paper_page(rel["Id_TestPaper"], page, rel["Id"], KINDS[kind][3], whole=kind == "detail")])


def submit(kind, a):
    u = need_user(a)
    rel = relation(kind, a.i("Id_Relation"), a.i("TestPaperId"))
    p, qs = paper(rel["Id_TestPaper"])
    given = {x.i("Id"): unquote_plus(x.s("UserAnswer")) for x in a.list("QuestionList") if x.s("UserAnswer") is not None}
    given = {k: v for k, v in given.items() if v.strip()}
    if not any(r["Id"] in given for r in qs):
        raise Fail("请先答题")
    title = rel.get("Title") if kind == "simulation" else rel.get("TestPaperTitle") or p["Title"]
    items, t = [], now()
    for r in qs:
        ans = given.get(r["Id"])
        right = ans is not None and norm(ans) == norm(r["Answer"])
        items.append((r["Id"], ans, int(right), r["Grade"] if right else 0))
        if right:  # the error book keeps one row per user and question, for answers given wrong
            ex("delete from ErrorQuestion where UserAccount=? and Id_Question=?", u["UserAccount"], r["Id"])
        elif ans is not None and not DB.execute("update ErrorQuestion set Id_TestPaper=?, TestPaperTitle=?, UserAnswer=?, ErrorType=?,"
                                                " CreateTime=? where UserAccount=? and Id_Question=?",
                                                (p["Id"], title, ans, KINDS[kind][2], t, u["UserAccount"], r["Id"])).rowcount:
            ex("insert into ErrorQuestion(UserAccount, Id_Question, Id_TestPaper, TestPaperTitle, UserAnswer, ErrorType, CreateTime)"
               " values(?,?,?,?,?,?,?)", u["UserAccount"], r["Id"], p["Id"], title, ans, KINDS[kind][2], t)
    sid = ex("insert into AnswerSheet(UserAccount, Kind, Id_Relation, Id_TestPaper, TotalGrade, CreateTime) values(?,?,?,?,?,?)",
             u["UserAccount"], kind, rel["Id"], p["Id"], sum(x[3] for x in items), t)
    DB.executemany("insert into AnswerItem values(?,?,?,?,?)", [(sid,) + x for x in items])
    return ok(msg="提交成功")


def get_sheet(kind, a):
    rel = relation(kind, a.i(KINDS[kind][1]))
    s = q1("select * from AnswerSheet where UserAccount=? and Kind=? and Id_Relation=? order by Id desc", account(a), kind, rel["Id"])
    if not s:
        raise Fail("没有答题记录")
    items = {r["Id_Question"]: r for r in q("select * from AnswerItem where Id_Sheet=?", s["Id"])}
    page = 1 if kind == "detail" else max(a.i("CurrentPage", 1), 1)
    return ok([paper_page(s["Id_TestPaper"], page, rel["Id"], False, items, s["TotalGrade"], kind == "detail")])


for _kind, _name in (("simulation", "Simulation"), ("day", "QuestionOfDay"), ("month", "TestOfMonth"), ("detail", "Detail")):
    web("SimulationTests", f"Get{_name}TestPaperInfo")(lambda a, k=_kind: get_paper(k, a))
    web("SimulationTests", f"Add{_name}TestPaperAnswerInfo")(lambda a, k=_kind: submit(k, a))
    web("SimulationTests", f"Get{_name}TestPaperAnswerInfo")(lambda a, k=_kind: get_sheet(k, a))


@web("User", "GetUserErrorQuestions")
def get_error_questions(a):
    rows = q("select e.*, e.Id ErrorQuestionId, e.CreateTime StrCreateTime, x.QuestionTitle from ErrorQuestion e"
             " join Question x on x.Id=e.Id_Question where e.UserAccount=? order by e.CreateTime desc, e.Id desc", account(a))
    return paged(rows, a, lambda r: pick(r, "TestPaperTitle QuestionTitle StrCreateTime ErrorQuestionId ErrorType"))


@web("User", "GetErrorQuestionInfo")
def get_error_question_info(a):
    e = q1("select * from ErrorQuestion where Id=?", a.i("ErrorQuestionId"))
    if not e:
        raise Fail("错题不存在")
    r = q1("select * from Question where Id=?", e["Id_Question"])
    return ok([{"QuestionList": [question_json(r, {r["Id"]: {"UserAnswer": e["UserAnswer"]}})], "TestPaperId": e["Id_TestPaper"],
                "TotalQuestion": 1, "TotalPage": 1, "CurrentPage": 1, "PageDate": None, "TotalGrade": 0, "Id_Relation": e["Id"]}])


# ---------------------------------------------------------------- daily / weekly / monthly, push messages
def pushed(table, a):
    return q(f"select *, PushDate StrPushDate, CreateTime StrCreateTime from {table} where Id_Category=? and PushDate<=?"
             " order by PushDate desc, Id desc", a.i("CategoryId"), now())


@web("User", "GetThreePreOfTimePush")
def get_three(a):
    d, m, w = [(pushed(t, a) or [{}])[0] for t in ("QuestionOfDay", "TestOfMonth", "TeachOfWeek")]
    return ok([{"QuestionOfDayId": d.get("Id"), "QuestionOfDayTitle": d.get("TestPaperTitle"), "StrQuestionOfDayPushDate": d.get("PushDate"),
                "TestOfMonthId": m.get("Id"), "TestOfMonthTitle": m.get("TestPaperTitle"), "StrTestOfMonthPushDate": m.get("PushDate"),
                "TeachOfWeekId": w.get("Id"), "TeachOfWeekTitle": w.get("Title"), "StrTeachOfWeekPushDate": w.get("PushDate"),
                "TeachOfWeekVideo": b64url(w.get("VideoUrl"))}])


DAY_KEYS = "StrPushDate TestPaperTitle Id Id_TestPaper CreateUser PushDate CreateTime Id_Category StrCreateTime"


@web("User", "GetQuestionOfDaysInfo")
def get_days(a):
    return paged(pushed("QuestionOfDay", a), a, lambda r: pick(r, DAY_KEYS))


@web("User", "GetTestOfMonthsInfo")
def get_months(a):
    return paged(pushed("TestOfMonth", a), a, lambda r: pick(r, DAY_KEYS))


def week_json(r):
    return dict(pick(r, "StrPushDate Title Id"), VideoUrl=b64url(r["VideoUrl"]))


@web("User", "GetTeachOfWeeksInfo")
def get_weeks(a):
    return paged(pushed("TeachOfWeek", a), a, week_json)


@web("User", "GetTeachOfWeek")
def get_week(a):
    r = q1("select *, PushDate StrPushDate from TeachOfWeek where Id=? and PushDate<=?", a.i("TeachOfWeekId"), now())
    if not r:
        raise Fail("内容不存在")
    w = week_json(r)
    return ok([{"VideoUrl": w["VideoUrl"], "Title": w["Title"], "Id": w["Id"], "StrPushDate": w["StrPushDate"]}])


@web("User", "GetCommonPushMessage")
def get_push_message(a):
    r = q1("select Title, PushTime StrPushTime, Content from PushMessage where Id=?", a.i("MessageId"))
    if not r:
        raise Fail("消息不存在")
    return ok([r])


# ---------------------------------------------------------------- news
@web("News", "GetNewsCategorys")
def get_news_categories(a):
    return ok([pick(r, "Id CategoryName CreateTime FatherID") for r in q("select * from NewsCategory order by Id")])


def news_json(r, keys):
    return pick(dict(r, HeaderPic=url(r["HeaderPic"]), StrCreateTime=r["CreateTime"]), keys)


@web("News", "GetNewsInfosByCategotyId")
def get_news_list(a):
    rows = q("select * from News where Id_Category=? order by CreateTime desc, Id desc", a.i("CategoryId"))
    return paged(rows, a, lambda r: news_json(r, "Id HeaderPic Title ContentInfo Id_Category CreateUser CreateTime"))


@web("News", "GetNewsInfo")
def get_news(a):
    r = q1("select * from News where Id=?", a.i("NewsId"))
    if not r:
        raise Fail("资讯不存在")
    return ok([news_json(r, "Id ContentInfo HeaderPic Title StrCreateTime Id_Category CreateUser CreateTime")])


# ---------------------------------------------------------------- products
def owns(acct, subject):
    """Entitlement: a paid, not cancelled, not expired order item that is the subject or a class containing it."""
    rows = q("select o.PayTime, p.ValidDays from Orders o join OrderItem i on i.Id_Order=o.Id join Product p on p.Id=i.Id_Product"
             " where o.UserAccount=? and o.PayStatus=2 and o.OrderStatus<>2 and (i.Id_Product=?"
             " or i.Id_Product in (select Id_Class from ClassSubject where Id_Subject=?))", acct, subject, subject)
    return any(expiry(r["PayTime"], r["ValidDays"]) > now() for r in rows) if acct else False


def expiry(paid, days):
    return (datetime.strptime(paid, FMT) + timedelta(days=days or 0)).strftime(FMT)


def product_json(p):
    n = q1("select count(*) c from Section where Id_Subject=?", p["Id"])["c"]
    return dict(p, ImageUrl=url(p["ImageUrl"]), SectionsCount=n if p["ProductType"] == 2 else -1, StrCreateTime=p["CreateTime"])


def free_json(r):
    return dict(pick(r, "Title DesInfo VideoUrl ImageUrl VideoTime Teacher Id Id_Category"), VideoUrl=b64url(r["VideoUrl"]), ImageUrl=url(r["ImageUrl"]))


@web("Product", "GetCategoryClassInfoByCategoryId")
def get_category_classes(a):
    cat = a.i("CategoryId")
    f = q1("select * from FreeClass where Id_Category=? order by IsFeatured desc, Sort, Id", cat)
    rows = q("select * from Product where Id_Category=? and ProductType=1 and ProStatus=1 order by Id", cat)
    keys = "Title Price ProductInfo Id ImageUrl ProductNumber ProStatus ProductType CreateTime StrCreateTime"
    return ok([{"CategoryId": cat, "FreeClass": free_json(f) if f else None, "ClassList": [pick(product_json(p), keys) for p in rows]}])


@web("Product", "GetFreeClassInfoByCategoryId")
def get_free_classes(a):
    return paged(q("select * from FreeClass where Id_Category=? order by Sort, Id", a.i("CategoryId")), a, free_json)


@web("Product", "GetSubjectProductsByClassId")
def get_class_subjects(a):
    rows = q("select p.* from ClassSubject c join Product p on p.Id=c.Id_Subject where c.Id_Class=? and p.ProStatus=1 order by c.Sort",
             a.i("ClassId"))
    return ok([pick(product_json(p), "Title Price ProductInfo Id ImageUrl SectionsCount ProductNumber ProStatus") for p in rows])


@web("Product", "GetSubjectProductsByCategoryId")
def get_category_subjects(a):
    rows = q("select * from Product where Id_Category=? and ProductType=2 and ProStatus=1 order by Id", a.i("CategoryId"))
    keys = "Id Title Price ProductInfo ImageUrl SectionsCount ProductNumber ProStatus ProductType Id_Category CreateTime StrCreateTime"
    return ok([pick(product_json(p), keys) for p in rows])


@web("Product", "GetSectionsInfoBySubjectId")
def get_sections(a):
    rows = q("select * from Section where Id_Subject=? order by Sort, Id", a.i("SubjectId"))
    return ok([dict(pick(r, "Id Title SectionsInfo CreateTime"), ImageUrl=url(r["ImageUrl"])) for r in rows])


@web("Product", "GetDetailsBySectionId")
def get_details(a):
    rows = q("select * from Detail where Id_Section=? order by Sort, Id", a.i("SectionId"))
    return ok([{"ImageUrl": url(r["ImageUrl"]), "Title": r["Title"], "Duration": r["Duration"], "Id": r["Id"]} for r in rows])


@web("Product", "GetDetailById")
def get_detail(a):
    d = detail(a.i("DetailId"))
    d.update(ImageUrl=url(d["ImageUrl"]), VideoUrl=b64url(d["VideoUrl"]), EnableViewVideo=owns(account(a), d["Id_Subject"]))
    return ok([pick(d, "Id Duration Lecturer ImageUrl DetailInfo Title VideoUrl EnableViewVideo Id_Video CreateTime")])


@web("SimulationTests", "GetSimulationTestsBySubjectId")
def get_simulation_tests(a):
    sid, enable = a.i("SubjectId"), owns(account(a), a.i("SubjectId"))
    rows = q("select s.*, p.ProductNumber, (select count(distinct UserAccount) from AnswerSheet w where w.Kind='simulation'"
             " and w.Id_Relation=s.Id) TesterCount from SimulationTest s join Product p on p.Id=s.Id_Product where s.Id_Product=?"
             " order by s.Sort, s.Id", sid)
    return ok([{"Id_Product": r["Id_Product"], "ProductNumber": r["ProductNumber"], "TestPaperId": r["Id_TestPaper"],
                "TestPaperTitle": r["Title"], "TesterCount": r["TesterCount"], "IsEnable": enable,
                "SimulationTestId": r["Id"]} for r in rows])


# ---------------------------------------------------------------- preparation stuff
@web("SimulationTests", "GetPreparationStuffList")
def get_stuff_list(a):
    rows = q("select Id, Title, CreateTime StrCreateTime from PreparationStuff where Id_Category=? order by CreateTime desc, Id desc",
             a.i("CategoryId"))
    return paged(rows, a, lambda r: r)


@web("SimulationTests", "GetPreparationStuffInfo")
def get_stuff(a):
    r = q1("select * from PreparationStuff where Id=?", a.i("PreparationStuffId"))
    if not r:
        raise Fail("资料不存在")
    paras = [{"Id": r["Id"] * 10 + k + 1, "PicturePath": url(p[0]) or "", "Content": p[1], "PicWidth": p[2], "PicHeight": p[3]}
             for k, p in enumerate(json.loads(r["Paragraphs"]))]
    return ok([{"Id": r["Id"], "Title": r["Title"], "StrCreateTime": r["CreateTime"], "StuffInfo": r["StuffInfo"],
                "PreparationStuffParagraphList": paras}])


# ---------------------------------------------------------------- orders and payment
def order_json(o, keys):
    o = dict(o, StrCreateTime=o["CreateTime"], ProductCount=q1("select count(*) c from OrderItem where Id_Order=?", o["Id"])["c"])
    return pick(o, keys)


@web("Order", "AddOrderInfo")
def add_order(a):
    u = need_user(a)
    prods = []
    for x in a.list("ProductList"):
        p = q1("select * from Product where ProductNumber=? and ProStatus=1", x.s("ProductNumber"))
        if not p:
            raise Fail("商品不存在或已下架")
        if p["Id"] not in [y["Id"] for y in prods]:
            prods.append(p)
    if not prods:
        raise Fail("订单中没有商品")
    number = datetime.now().strftime("%Y%m%d%H%M%S") + "%04d" % random.randrange(10000)
    while q1("select 1 from Orders where OrderNumber=?", number):
        number = number[:14] + "%04d" % random.randrange(10000)
    oid = ex("insert into Orders(OrderNumber, UserAccount, UserName, ConnectPhone, InvoiceTitle, Email, PayType, OrderPrice, PayStatus,"
             " OrderStatus, CreateTime) values(?,?,?,?,?,?,?,?,1,1,?)", number, u["UserAccount"], a.text("UserName"), a.s("ConnectPhone"),
             a.text("InvoiceTitle"), u["Email"], a.i("PayType", 1), round(sum(p["Price"] for p in prods), 2), now())
    DB.executemany("insert into OrderItem values(?,?,?,?)", [(oid, p["Id"], p["ProductNumber"], p["Price"]) for p in prods])
    return ok([{"OrderNumber": number}], "下单成功")


@web("Order", "GetUserOrdersInfo")
def get_orders(a):
    rows = q("select * from Orders where UserAccount=? and PayStatus=? order by Id desc", account(a), a.i("PayStatus", 1))
    code, msg, info = paged(rows, a, lambda o: order_json(o, "OrderNumber OrderPrice StrCreateTime PayStatus Id OrderStatus UserAccount"
                                                              " UserName PayType CreateTime ConnectPhone InvoiceTitle Email ProductCount"))
    return (code, msg, [{"TotalCount": len(rows), "TotalPage": math.ceil(len(rows) / PAGE), "PageSize": PAGE, "OrderList": info}]
            if code == 0 else [])


def find_order(a):
    o = q1("select * from Orders where OrderNumber=?", a.s("OrderNumber"))
    if not o:
        raise Fail("订单不存在")
    return o


@web("Order", "GetUserOrder")
def get_order(a):
    return ok([order_json(find_order(a), "UserName ConnectPhone PayType InvoiceTitle ProductCount OrderPrice OrderNumber StrCreateTime"
                                         " OrderStatus Id UserAccount PayStatus CreateTime Email")])


@web("Order", "GetUserOrderDetails")
def get_order_details(a):
    o = find_order(a)
    rows = q("select p.*, i.Price CurrentPrice from OrderItem i join Product p on p.Id=i.Id_Product where i.Id_Order=? order by i.rowid", o["Id"])
    paid = o["PayStatus"] == 2 and o["PayTime"]
    return ok([dict(pick(p, "Title CurrentPrice ProductInfo"), SubjectId=p["Id"], ImageUrl=p["ImageUrl"], SectionCount=p["SectionsCount"],
                    ProductNumber=p["ProductNumber"], ProStatus=p["ProStatus"],
                    StrExpirationDay=expiry(o["PayTime"], p["ValidDays"]) if paid else "") for p in map(product_json, rows)])


@web("Order", "GetAlipayConfig")
def get_alipay_config(a):
    keys = "PrivateKey AlipayPublicKey NotifyUrl PartnerID SellerNo QQAppKey SinaWeiBoAppKey SinaWeiBoRedirectUrl FreePlayDuration SinaWeiBoAppSecret"
    return ok([{k: url(CONFIG.get(k)) for k in keys.split()}])


def alipay_notify(a):
    """Billing notify: marks the order paid when trade_status says so. Replies the plain text Alipay expects."""
    o = q1("select * from Orders where OrderNumber=?", a.s("out_trade_no"))
    if not o:
        return "fail"
    if a.s("trade_status") in ("TRADE_SUCCESS", "TRADE_FINISHED") and o["PayStatus"] != 2:
        fee = a.s("total_fee")
        try:
            if o["OrderStatus"] == 2 or (fee is not None and abs(float(fee) - o["OrderPrice"]) > 0.005):
                return "fail"
        except ValueError:
            return "fail"
        ex("update Orders set PayStatus=2, PayTime=? where Id=?", now(), o["Id"])
    return "success"


@web("SystemInfo", "GetLastVersionInfo")
def get_version(a):
    r = q1("select * from VersionInfo order by CreateTime desc")
    return ok([{"UpdateUrl": url(r["UpdateUrl"]), "Version": r["Version"], "VersionDesc": r["VersionDesc"]}]) if r else (2, "已经是最新版本了", [])


# ---------------------------------------------------------------- database and HTTP
def load(path, seed):
    global DB
    DB = sqlite3.connect(path, check_same_thread=False, isolation_level=None)
    DB.row_factory = sqlite3.Row
    DB.executescript(USER_TABLES)
    CONFIG.update(seed.pop("Config"))
    for table, rows in seed.items():
        cols = list(rows[0])
        if table == "User":
            cols[cols.index("Password")] = "PasswordHash"
            rows = [rows[0]] + [[hash_pw(v) if c == "PasswordHash" else v for c, v in zip(cols, r)] for r in rows[1:]]
        elif "CreateTime" not in cols:
            cols.append("CreateTime")
            rows = [rows[0]] + [list(r) + [SEED_TIME] for r in rows[1:]]
        if not q1("select 1 from sqlite_master where name=?", table):
            DB.execute(f"create table {table}({', '.join(cols)})")
        DB.executemany(f"insert into {table}({', '.join(cols)}) values({', '.join('?' * len(cols))})",
                       [[json.dumps(v, ensure_ascii=False) if isinstance(v, list) else v for v in r] for r in rows[1:]])
    ex("update User set CreateTime=? where CreateTime is null", SEED_TIME)


def request_args(raw, query):
    d = dict(parse_qsl(query))
    text = raw.decode("utf-8", "replace").strip()
    if text:
        try:
            j = json.loads(text)
        except ValueError:
            j = dict(parse_qsl(text))
        if isinstance(j, dict):
            d.update(j)
    a = Args(d)
    for w in ("userInfo", "orderInfo", "testPaperAnswer"):  # wrapper object or JSON text; its fields are read flat
        v = a.get(w)
        if isinstance(v, str):
            try:
                v = json.loads(v)
            except ValueError:
                v = None
        if isinstance(v, dict):
            a.d.update(Args(v).d)
    return a


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, body, ctype):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0], 16)
                data += self.rfile.read(n)
                self.rfile.readline()
                if n == 0:
                    return data
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def do_GET(self):
        self.route(b"")

    do_HEAD = do_GET

    def do_POST(self):
        self.route(self.body())

    def route(self, raw):
        u = urlsplit(self.path)
        low = u.path.lower()
        if low.startswith("/static/"):
            return self.static(u.path[len("/static/"):])
        if low.rstrip("/") == "/alipay/notify":
            with LOCK:
                return self.send(200, alipay_notify(request_args(raw, u.query)).encode(), "text/plain; charset=utf-8")
        fn = METHODS.get(low.strip("/"))
        if not fn:
            code, msg, info, status = 2, "未知方法", [], 404
        else:
            status = 200
            with LOCK:
                try:
                    code, msg, info = fn(request_args(raw, u.query))
                except Fail as e:
                    code, msg, info = 2, str(e), []
                except Exception:
                    traceback.print_exc()
                    code, msg, info = 2, "服务器错误", []
        d = json.dumps({"Code": code, "Msg": msg, "Info": info}, ensure_ascii=False)
        self.send(status, json.dumps({"d": d}, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def static(self, rel):
        root = UPLOAD if rel.startswith("upload/") else os.path.join(HERE, "static")
        path = os.path.normpath(os.path.join(root, rel[len("upload/"):] if root == UPLOAD else rel))
        if not path.startswith(root + os.sep) or not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        ctype = "application/vnd.android.package-archive" if path.endswith(".apk") else mimetypes.guess_type(path)[0]
        with open(path, "rb") as f:
            self.send(200, f.read(), ctype or "application/octet-stream")


def main():
    global BASE, PAGE, UPLOAD
    ap = argparse.ArgumentParser(description="Replacement web service for the app (stand-in for the real server).")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--page-size", type=int, default=3)
    ap.add_argument("--db", help="sqlite file (recreated at start); default: a temp dir")
    o = ap.parse_args()
    work = tempfile.mkdtemp(prefix="rallara-server-")
    db = o.db or os.path.join(work, "server.db")
    if os.path.exists(db):
        os.remove(db)
    UPLOAD, PAGE = os.path.join(work, "upload"), max(o.page_size, 1)
    os.makedirs(UPLOAD)
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        seed = json.load(f)
    srv = ThreadingHTTPServer(("127.0.0.1", o.port), Handler)
    srv.daemon_threads = True
    BASE = "http://127.0.0.1:%d/" % srv.server_address[1]
    load(db, seed)
    print("serving %s (db %s, page size %d)" % (BASE, db, PAGE), file=sys.stderr, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
