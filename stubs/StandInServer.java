// Stand-in for the outside hosts that are not rebuilt: the game studio's server, TadkaLive sign-in and
// Facebook. One plain Java 17 file, no dependencies. From the repo root:
//     java stubs/StandInServer.java [port] [roster file]     (port 8765, src/main/resources/roster.txt)
// It binds 127.0.0.1 only. The game keeps its URLs (http://www.studio.example/fb/cricket_j2me/<name>.jsp?...,
// http://studio.example/...); the emulator's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8765,
// so requests come in proxy form: the server routes on the last path segment, whatever the host.
// Users, links, teams, friends and challenges start from stubs/seed.txt and live in memory; every answer is
// computed from the request and that state. Answers are text/plain, HTTP 200; an unknown path gets 404.
// "uid"/"TUID"/"tadkaUID" are TadkaLive user ids, "fbUID"/"FBUID"/"to"/"from" numeric Facebook ids.
//
// URL contract (fields end with '~', records with '$'):
//  getCricketData.jsp?type=N             -> the roster file as is (135 records id~name~bat~bowl~field~price~..~role$)
//  getPlayerData.jsp?fbUID=F&tadkaUID=T  -> user by T, else by F: fbName~fbUID~tadkaName~tadkaUID~-~avatar~seed~budget~
//                                           id1~..~id15~$ (no Facebook link: "null" for fbName and fbUID; no team:
//                                           -1 for each id); unknown user: null~null~null~null~-~0~0~budget~-1~..~-1~$
//  updateTadkaFB.jsp?TUID=&TADKA_NAME=&FBUID=&USERNAME= -> one digit, as the game acts on it: 0 TUID or FBUID
//                                           missing/not numeric, 6 TUID unknown (both: retry), 2 FBUID linked to another
//                                           user (refused), 3 already linked to each other and the user has a team (on to
//                                           the match), 1 linked now and the user has a team (back to the modes menu; the
//                                           next try answers 3), 5 linked (now or before) and no team yet (the team
//                                           builder); 4 is not answered: the game would send a user without a team back
//                                           to the modes menu for ever. USERNAME becomes the Facebook name (chars outside
//                                           ASCII, '~' and '$' become '_').
//  cricleaderboard.jsp?uid=&score=&name=&end=SIG -> SIG must be sign("uid=<uid>&score=<score>&name=<name>"):
//                                           FNV-1a 32-bit over the UTF-8 bytes of "cricket-j2me" + query, 8 lowercase
//                                           hex digits. Good: keeps the best score, answers the rank (1-based, by best
//                                           score); bad signature, unknown uid or bad score: 0
//  fetchlead.jsp?uid=&recs=N             -> n~ then per row rank~name~score~uid~ (top N with a score > 0)
//  list.jsp?type=T&uid=U&fbUID=F&start=S&count=C -> n~ then n rows of 4 fields a~b~c~d~ (user by U, else by F;
//                                           unknown type or, but for type 6, user: 0~; 6 and 12 offer only players with a
//                                           Facebook account, the game's address for a challenge; a sender without one: 0):
//      6  the players with a team, to anyone (a guest too; the asking user left out): fbUID~tadkaUID~name~bestScore
//      11 open challenges sent to the user: challengeId~fromFbUID~fromName~scoreToBeat
//      12 the user's friends: fbUID~tadkaUID~name~bestScore
//      24 closed challenges the user took part in: challengeId~opponentName~theirScore~yourScore
//  login.jsp?user=&pass=                 -> uid~name~token~ ; 0 unknown user or wrong password
//  signup.jsp?user=[&pass=]              -> uid~name~token~ for a new user (the game signs up with a name only: no
//                                           password then); 0 name taken, empty or not [A-Za-z0-9_.-]{1,20}
//  fbconnect.jsp?TUID=                   -> fbUID~fbName~ (the linked account, else one made for this user with id
//                                           100000000000+uid, not linked until updateTadkaFB); 0 unknown uid
//  notify.jsp?from=&to=&msg=             -> 1 (kept), 0 when `to` is no known Facebook account
//  saveTeam.jsp?uid=&fbUID=&avatar=&seed=&budget=&team=id,..,id -> 1; 0 unknown user or not 15 distinct roster ids
//  settings.jsp?uid=                     -> avatar~seed~flags~soundSetting~settingB~$ (flags: '0'/'1' chars); 0 unknown
//  saveSettings.jsp?uid=&avatar=&seed=&flags=&a=&b= -> 1 (each given value kept); 0 unknown uid or bad value
//  challenge.jsp?uid=&to=fbUID&score=N   -> new challenge id; 0 unknown sender or receiver, self, or bad score
//  challengeInfo.jsp?id=                 -> fromFbUID~fromName~avatar~points~ (points: all runs posted); 0 unknown id
//  answer.jsp?id=&uid=&score=N           -> 1 won (score beats the target) / 2 lost / 3 tied, closing the challenge;
//                                           0 unknown or closed challenge, or uid is not its receiver
//  achievements.jsp?uid=[&add=id,..,id]  -> n~id~..~id~ (ids 0..69, ascending; add unlocks them first); 0~ unknown uid
//                                           (the client strips the count: drawLeaderboard parses only id~id~..)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class StandInServer {
    static final String SALT = "cricket-j2me";
    static final long FB_BASE = 100000000000L;

    static class User {
        int uid, avatar, seed, budget, best, points, soundSetting = 1, settingB = 1;
        String name, pass, fb; // fb: the linked Facebook id, or null
        int[] team;            // 15 roster ids, or null
        String flags = "1".repeat(33);
        TreeSet<Integer> achievements = new TreeSet<>(), friends = new TreeSet<>();
    }

    static class Challenge {
        int id, from, score, by, answer = -1; // answer < 0: open
        String to;
    }

    static final Map<Integer, User> users = new TreeMap<>();
    static final Map<String, String> fbNames = new HashMap<>(); // Facebook accounts: id -> name
    static final List<Challenge> challenges = new ArrayList<>();
    static final List<String> notifications = new ArrayList<>();
    static String rosterPath = "src/main/resources/roster.txt", roster;
    static int rosterSize = 135, newBudget = 1000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        if (args.length > 1) rosterPath = args[1];
        if (roster() == null) System.out.println("no roster yet at " + rosterPath + " (read again on request)");
        loadSeed(Path.of("stubs/seed.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle); // one dispatcher thread: no locking needed
        server.start();
        System.out.println("stand-in server on 127.0.0.1:" + port + ", " + users.size() + " users");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        String body = answer(name, query(rawQuery));
        int status = body == null ? 404 : 200;
        if (body == null) body = "not found";
        System.out.println(name + "?" + rawQuery + " -> " + status + " " + (body.length() > 80 ? body.substring(0, 80) + "..." : body));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String name, Map<String, String> q) {
        switch (name) {
            case "getCricketData.jsp": return roster();
            case "getPlayerData.jsp": return playerData(q);
            case "updateTadkaFB.jsp": return link(q);
            case "cricleaderboard.jsp": return postScore(q);
            case "fetchlead.jsp": return leaderboard(num(q.get("recs"), 10));
            case "list.jsp": return list(q);
            case "login.jsp": return login(q.get("user"), q.get("pass"));
            case "signup.jsp": return signup(q.get("user"), q.get("pass"));
            case "fbconnect.jsp": return fbConnect(user(q.get("TUID")));
            case "notify.jsp": return notify(q);
            case "saveTeam.jsp": return saveTeam(q);
            case "settings.jsp": return settings(user(q.get("uid")));
            case "saveSettings.jsp": return saveSettings(q);
            case "challenge.jsp": return challenge(q);
            case "challengeInfo.jsp": return challengeInfo(find(q.get("id")));
            case "answer.jsp": return answerChallenge(q);
            case "achievements.jsp": return achievements(user(q.get("uid")), q.get("add"));
            default: return null;
        }
    }

    static String playerData(Map<String, String> q) {
        User u = user(q.get("tadkaUID"));
        if (u == null) u = byFb(q.get("fbUID"));
        StringBuilder sb = new StringBuilder();
        if (u == null) {
            sb.append("null~null~null~null~-~0~0~").append(newBudget).append('~');
        } else {
            sb.append(u.fb == null ? "null" : fbNames.getOrDefault(u.fb, u.name)).append('~')
              .append(u.fb == null ? "null" : u.fb).append('~').append(u.name).append('~').append(u.uid).append("~-~")
              .append(u.avatar).append('~').append(u.seed).append('~').append(u.budget).append('~');
        }
        for (int i = 0; i < 15; i++) sb.append(u == null || u.team == null ? -1 : u.team[i]).append('~');
        return sb.append('$').toString();
    }

    static String link(Map<String, String> q) {
        String tuid = q.get("TUID"), fb = q.get("FBUID");
        if (blank(tuid) || fb == null || !fb.matches("\\d{1,18}")) return "0";
        User u = user(tuid);
        if (u == null) return "6";
        User owner = byFb(fb);
        boolean team = u.team != null;
        if (owner != null && owner != u) return "2";
        u.fb = fb;
        String fbName = q.get("USERNAME");
        if (!blank(fbName) && !fbName.equals("null")) fbNames.put(fb, fbName.replaceAll("[^ -}]|[~$]", "_")); // ASCII, no separators
        else fbNames.putIfAbsent(fb, u.name);
        if (!team) return "5";
        return owner == u ? "3" : "1";
    }

    static String postScore(Map<String, String> q) {
        User u = user(q.get("uid"));
        String score = q.get("score"), name = q.get("name"), sig = q.get("end");
        if (u == null || score == null || name == null || sig == null) return "0";
        if (!sign("uid=" + q.get("uid") + "&score=" + score + "&name=" + name).equals(sig)) return "0";
        int runs = num(score, -1);
        if (runs < 0) return "0";
        u.points += runs;
        if (runs > u.best) u.best = runs;
        return String.valueOf(rank(u));
    }

    static int rank(User u) {
        int rank = 1;
        for (User o : users.values()) if (o.best > u.best) rank++;
        return rank;
    }

    static String leaderboard(int recs) {
        List<User> top = new ArrayList<>();
        for (User u : users.values()) if (u.best > 0) top.add(u);
        top.sort((a, b) -> b.best != a.best ? b.best - a.best : a.uid - b.uid);
        List<String[]> rows = new ArrayList<>();
        for (User u : top.subList(0, Math.max(0, Math.min(recs, top.size()))))
            rows.add(new String[] {"" + rank(u), u.name, "" + u.best, "" + u.uid});
        return rows(rows, 0, rows.size());
    }

    static String list(Map<String, String> q) {
        User u = user(q.get("uid"));
        if (u == null) u = byFb(q.get("fbUID"));
        List<String[]> rows = new ArrayList<>();
        int type = num(q.get("type"), -1);
        if (type == 6) {
            for (User o : users.values()) if (o != u && o.team != null && o.fb != null) rows.add(playerRow(o));
        } else if (u != null && type == 12) {
            for (int f : u.friends) if (users.containsKey(f) && users.get(f).fb != null) rows.add(playerRow(users.get(f)));
        } else if (u != null && type == 11) {
            for (Challenge c : challenges)
                if (c.answer < 0 && c.to.equals(u.fb)) rows.add(new String[] {"" + c.id, fbOr0(users.get(c.from)), users.get(c.from).name, "" + c.score});
        } else if (u != null && type == 24) {
            for (Challenge c : challenges) {
                if (c.answer < 0) continue;
                if (c.from == u.uid) rows.add(new String[] {"" + c.id, users.get(c.by).name, "" + c.answer, "" + c.score});
                else if (c.by == u.uid) rows.add(new String[] {"" + c.id, users.get(c.from).name, "" + c.score, "" + c.answer});
            }
        }
        return rows(rows, num(q.get("start"), 0), num(q.get("count"), rows.size()));
    }

    static String[] playerRow(User o) {
        return new String[] {fbOr0(o), "" + o.uid, o.name, "" + o.best};
    }

    /** n~ then the rows start..start+count-1, 4 fields each. */
    static String rows(List<String[]> rows, int start, int count) {
        int from = Math.max(0, Math.min(start, rows.size())), to = Math.max(from, Math.min(rows.size(), from + count));
        StringBuilder sb = new StringBuilder().append(to - from).append('~');
        for (String[] row : rows.subList(from, to)) for (String field : row) sb.append(field).append('~');
        return sb.toString();
    }

    static String login(String name, String pass) {
        User u = byName(name);
        return u == null || !u.pass.equals(pass) ? "0" : session(u);
    }

    static String signup(String name, String pass) {
        if (name == null || !name.matches("[A-Za-z0-9_.-]{1,20}") || byName(name) != null) return "0";
        User u = new User();
        u.uid = users.isEmpty() ? 101 : ((TreeMap<Integer, User>) users).lastKey() + 1;
        u.name = name;
        u.pass = pass == null ? "" : pass;
        u.budget = newBudget;
        users.put(u.uid, u);
        return session(u);
    }

    static String session(User u) {
        return u.uid + "~" + u.name + "~" + sign("token:" + u.uid + ":" + u.pass) + "~";
    }

    static String fbConnect(User u) {
        if (u == null) return "0";
        String fb = u.fb != null ? u.fb : String.valueOf(FB_BASE + u.uid);
        fbNames.putIfAbsent(fb, u.name);
        return fb + "~" + fbNames.get(fb) + "~";
    }

    static String notify(Map<String, String> q) {
        String to = q.get("to");
        if (to == null || !fbNames.containsKey(to)) return "0";
        notifications.add(q.get("from") + " -> " + to + ": " + q.get("msg"));
        return "1";
    }

    static String saveTeam(Map<String, String> q) {
        User u = user(q.get("uid"));
        if (u == null) u = byFb(q.get("fbUID"));
        String[] ids = q.getOrDefault("team", "").split(",");
        TreeSet<Integer> seen = new TreeSet<>();
        int[] team = new int[15];
        for (int i = 0; i < ids.length && ids.length == 15; i++) {
            team[i] = num(ids[i].trim(), -1);
            if (team[i] >= 0 && team[i] < rosterSize) seen.add(team[i]);
        }
        if (u == null || seen.size() != 15) return "0";
        u.team = team;
        u.avatar = num(q.get("avatar"), u.avatar);
        u.seed = num(q.get("seed"), u.seed);
        u.budget = num(q.get("budget"), u.budget);
        return "1";
    }

    static String settings(User u) {
        if (u == null) return "0";
        return u.avatar + "~" + u.seed + "~" + u.flags + "~" + u.soundSetting + "~" + u.settingB + "~$";
    }

    static String saveSettings(Map<String, String> q) {
        User u = user(q.get("uid"));
        String flags = q.get("flags");
        if (u == null || (flags != null && !flags.matches("[01]+"))) return "0";
        if (flags != null) u.flags = flags;
        u.avatar = num(q.get("avatar"), u.avatar);
        u.seed = num(q.get("seed"), u.seed);
        u.soundSetting = num(q.get("a"), u.soundSetting);
        u.settingB = num(q.get("b"), u.settingB);
        return "1";
    }

    static String challenge(Map<String, String> q) {
        User u = user(q.get("uid")), o = byFb(q.get("to"));
        int score = num(q.get("score"), -1);
        if (u == null || o == null || o == u || score < 0) return "0";
        return String.valueOf(addChallenge(u.uid, o.fb, score).id);
    }

    static Challenge addChallenge(int from, String to, int score) {
        Challenge c = new Challenge();
        c.id = challenges.size() + 1;
        c.from = from;
        c.to = to;
        c.score = score;
        challenges.add(c);
        return c;
    }

    static String challengeInfo(Challenge c) {
        if (c == null) return "0";
        User f = users.get(c.from);
        return fbOr0(f) + "~" + f.name + "~" + f.avatar + "~" + f.points + "~";
    }

    static String answerChallenge(Map<String, String> q) {
        Challenge c = find(q.get("id"));
        User u = user(q.get("uid"));
        int score = num(q.get("score"), -1);
        if (c == null || c.answer >= 0 || u == null || !c.to.equals(u.fb) || score < 0) return "0";
        c.answer = score;
        c.by = u.uid;
        u.points += score;
        return score > c.score ? "1" : score == c.score ? "3" : "2";
    }

    static String achievements(User u, String add) {
        if (u == null) return "0~";
        for (String a : add == null ? new String[0] : add.split(",")) {
            int id = num(a, -1);
            if (id >= 0 && id < 70) u.achievements.add(id);
        }
        StringBuilder sb = new StringBuilder().append(u.achievements.size()).append('~');
        for (int a : u.achievements) sb.append(a).append('~');
        return sb.toString();
    }

    // ---- state lookups ----

    static User user(String uid) {
        return users.get(num(uid, -1));
    }

    static User byFb(String fb) {
        if (blank(fb)) return null;
        for (User u : users.values()) if (fb.equals(u.fb)) return u;
        return null;
    }

    static User byName(String name) {
        for (User u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    static Challenge find(String id) {
        int i = num(id, 0);
        return i >= 1 && i <= challenges.size() ? challenges.get(i - 1) : null;
    }

    static String fbOr0(User u) {
        return u.fb == null ? "0" : u.fb;
    }

    // ---- files, parsing, signature ----

    /** The roster text, read on first use; also sets rosterSize and the new users' budget (a 15-player average). */
    static String roster() {
        if (roster != null) return roster;
        try {
            String text = Files.readString(Path.of(rosterPath), StandardCharsets.UTF_8).trim();
            int count = 0;
            long prices = 0;
            for (String record : text.split("\\$")) {
                String[] fields = record.trim().split("~");
                if (fields.length < 6) continue;
                count++;
                prices += num(fields[5], 0);
            }
            if (count == 0) return null;
            rosterSize = count;
            if (prices > 0) newBudget = (int) (prices * 15 / count);
            return roster = text;
        } catch (IOException e) {
            return null;
        }
    }

    static void loadSeed(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            if (f[0].equals("challenge")) {
                addChallenge(Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]));
                continue;
            }
            User u = new User();
            u.uid = Integer.parseInt(f[0]);
            u.name = f[1];
            u.pass = f[2];
            u.fb = f[3].equals("-") ? null : f[3];
            u.avatar = Integer.parseInt(f[4]);
            u.seed = Integer.parseInt(f[5]);
            u.budget = f[6].equals("-") ? newBudget : Integer.parseInt(f[6]);
            if (!f[7].equals("-")) u.team = ints(f[7]).stream().mapToInt(Integer::intValue).toArray();
            u.best = u.points = Integer.parseInt(f[8]);
            if (!f[9].equals("-")) u.achievements.addAll(ints(f[9]));
            if (!f[10].equals("-")) u.friends.addAll(ints(f[10]));
            if (u.fb != null) fbNames.put(u.fb, u.name);
            users.put(u.uid, u);
        }
        for (User u : users.values()) // friendship goes both ways
            for (int f : u.friends) if (users.containsKey(f)) users.get(f).friends.add(u.uid);
    }

    static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split(",")) out.add(Integer.parseInt(s.trim()));
        return out;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    static int num(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The game's Signer.sign: FNV-1a 32-bit over UTF-8 of SALT + text, as 8 lowercase hex digits. */
    static String sign(String text) {
        int hash = 0x811c9dc5;
        for (byte b : (SALT + text).getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x01000193;
        }
        return String.format("%08x", hash);
    }
}
