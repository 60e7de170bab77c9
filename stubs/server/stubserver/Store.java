/*
 * Stand-in for the app's backend API (test and local use only): the in-memory state of the
 * stand-in server, its seed data, and the JSON shapes the app's ResponseParser reads.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

    static final Gson GSON = new Gson();

    // Vouch menu types, the values of the app's AppConstants
    static final String T_USER = "user";
    static final String T_SPONSOR = "sponsor";
    static final String T_ALL = "all";

    static final class User {
        String id;
        String legitId;
        String firstName;
        String lastName;
        String email;
        String countryCode;
        String mobileNumber;
        String dialCode;
        // "email" or "mobilenumber": the identifier of the last sign-up or sign-in
        String loginVia;
        boolean emailVerified;
        boolean phoneVerified;
        boolean passwordSet;
        String passcode;
        String resetCode;
        boolean facebookLogin;
        String fbToken;
        boolean newUser = true;
        boolean accessContact;
        String gender;
        String birthday;
        String relationStatus;
        String about;
        String location;
        String hometown;
        String cityState;
        String promoCode;
        String promoterCreated;
        String referralAppFbId;
        String campaign;
        String created;
        String updated;
        JsonObject fbInfo;
        JsonObject crimeInfo;
        JsonObject settings;
        List<String> privateNetworks = new ArrayList<>();
        Map<String, JsonObject> networks = new LinkedHashMap<>();
        List<String> userpics = new ArrayList<>();
        List<String> photos = new ArrayList<>();
        List<String> works = new ArrayList<>();
        List<String> education = new ArrayList<>();
        List<JsonObject> likes = new ArrayList<>();
        List<String> friends = new ArrayList<>();
        List<String> coupleProfileIds = new ArrayList<>();
        List<String> charities = new ArrayList<>();
    }

    static final class Link {
        final String kind;
        final String userId;
        final String address;

        Link(String kind, String userId, String address) {
            this.kind = kind;
            this.userId = userId;
            this.address = address;
        }
    }

    static final class Otp {
        final String countryCode;
        final String number;
        final String code;

        Otp(String countryCode, String number, String code) {
            this.countryCode = countryCode;
            this.number = number;
            this.code = code;
        }
    }

    final SecureRandom rnd = new SecureRandom();
    String base;
    JsonObject seed;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, JsonObject> sponsors = new LinkedHashMap<>();
    final Map<String, JsonObject> softProfiles = new LinkedHashMap<>();
    final Map<String, JsonObject> charities = new LinkedHashMap<>();
    final Map<String, JsonObject> campaigns = new LinkedHashMap<>();
    final List<JsonObject> records = new ArrayList<>();
    final List<JsonObject> lookups = new ArrayList<>();
    // session token -> user id
    final Map<String, String> sessions = new HashMap<>();
    // push device token -> user id
    final Map<String, String> devices = new LinkedHashMap<>();
    // voucher id -> vouched targets: "u:" user, "s:" sponsor, "p:" soft profile, "t:" phone key
    final Map<String, Set<String>> vouches = new LinkedHashMap<>();
    // link id -> verification link
    final Map<String, Link> links = new HashMap<>();
    // e-mail or phone key -> id of the last link sent there
    final Map<String, String> lastLink = new HashMap<>();
    // user id -> pending phone code
    final Map<String, Otp> otps = new HashMap<>();
    // e-mail or phone key -> last one-time code sent there
    final Map<String, String> lastCode = new HashMap<>();
    final List<JsonObject> invites = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    void load(String seedText, String baseUrl) {
        base = baseUrl;
        seed = JsonParser.parseString(seedText.replace("${base}", baseUrl)).getAsJsonObject();
        users.clear();
        sponsors.clear();
        softProfiles.clear();
        charities.clear();
        campaigns.clear();
        records.clear();
        lookups.clear();
        sessions.clear();
        devices.clear();
        vouches.clear();
        links.clear();
        lastLink.clear();
        otps.clear();
        lastCode.clear();
        invites.clear();
        uploads.clear();
        for (JsonElement e : arr(seed, "users")) {
            User u = GSON.fromJson(e, User.class);
            if (u.created == null) u.created = now();
            users.put(u.id, u);
        }
        for (User u : users.values()) {
            for (String f : u.friends) {
                User other = users.get(f);
                if (other != null && !other.friends.contains(u.id)) other.friends.add(u.id);
            }
        }
        for (JsonElement e : arr(seed, "sponsors")) put(sponsors, e.getAsJsonObject(), "appFBId");
        for (JsonElement e : arr(seed, "softProfiles")) put(softProfiles, e.getAsJsonObject(), "profileId");
        for (JsonElement e : arr(seed, "charities")) put(charities, e.getAsJsonObject(), "_id");
        for (JsonElement e : arr(seed, "campaigns")) put(campaigns, e.getAsJsonObject(), "_id");
        for (JsonElement e : arr(seed, "records")) records.add(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "phoneLookups")) lookups.add(e.getAsJsonObject());
        for (JsonElement e : arr(seed, "vouches")) {
            JsonArray pair = e.getAsJsonArray();
            vouches.computeIfAbsent(pair.get(0).getAsString(), k -> new LinkedHashSet<>()).add(pair.get(1).getAsString());
        }
    }

    private static void put(Map<String, JsonObject> map, JsonObject o, String idKey) {
        map.put(o.get(idKey).getAsString(), o);
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    // ---- ids, codes, time

    String newId() {
        String id;
        do {
            id = "2" + digits(14);
        } while (users.containsKey(id));
        return id;
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(rnd.nextInt(10));
        return sb.toString();
    }

    String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    String newSession(User u) {
        String t = token(24);
        sessions.put(t, u.id);
        return t;
    }

    String sessionOf(User u) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(u.id)) return e.getKey();
        }
        return newSession(u);
    }

    // ---- lookups

    static String onlyDigits(String s) {
        return s == null ? "" : s.replaceAll("\\D+", "");
    }

    /** Numbers are compared by their last ten digits, whatever prefix or format they came in. */
    static String phoneKey(String s) {
        String d = onlyDigits(s);
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** The key of lastLink and lastCode: an e-mail address in lower case, or a phone key. */
    static String addressKey(String emailOrPhone) {
        return emailOrPhone.contains("@") ? emailOrPhone.trim().toLowerCase(Locale.US) : phoneKey(emailOrPhone);
    }

    User userById(String id) {
        if (id == null) return null;
        User u = users.get(id);
        if (u != null) return u;
        for (User x : users.values()) {
            if (id.equals(x.legitId)) return x;
        }
        return null;
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) {
            if (email.trim().equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    User userByPhone(String phone) {
        String k = phoneKey(phone);
        if (k.length() < 6) return null;
        for (User u : users.values()) {
            if (u.mobileNumber != null && k.equals(phoneKey(u.mobileNumber))) return u;
        }
        return null;
    }

    JsonObject sponsor(String id) {
        if (id == null) return null;
        JsonObject b = sponsors.get(id);
        if (b != null) return b;
        for (JsonObject x : sponsors.values()) {
            if (id.equals(str(x, "legit_id"))) return x;
        }
        return null;
    }

    List<JsonObject> sponsorsOf(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : sponsors.values()) {
            if (members(b, "owners").contains(u.id) || members(b, "employees").contains(u.id)) list.add(b);
        }
        return list;
    }

    static List<String> members(JsonObject b, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : arr(b, key)) ids.add(e.getAsString());
        return ids;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- vouches

    boolean vouched(User from, String target) {
        return from != null && vouches.getOrDefault(from.id, Set.of()).contains(target);
    }

    int count(String target) {
        int n = 0;
        for (Set<String> s : vouches.values()) {
            if (s.contains(target)) n++;
        }
        return n;
    }

    /** Flips the vouch, or sets it when force is given; returns the new state. */
    boolean toggle(User from, String target, Boolean force) {
        Set<String> s = vouches.computeIfAbsent(from.id, k -> new LinkedHashSet<>());
        boolean on = force != null ? force : !s.contains(target);
        if (on) s.add(target);
        else s.remove(target);
        return on;
    }

    /** Vouches given to a phone number pass to the user who verifies that number. */
    void claimPhoneVouches(User u) {
        String from = "t:" + phoneKey(u.mobileNumber);
        for (Map.Entry<String, Set<String>> e : vouches.entrySet()) {
            if (e.getValue().remove(from) && !e.getKey().equals(u.id)) e.getValue().add("u:" + u.id);
        }
    }

    Set<String> friendsOf(User u) {
        Set<String> ids = new LinkedHashSet<>();
        for (String f : u.friends) {
            if (users.containsKey(f)) ids.add(f);
        }
        for (User o : users.values()) {
            if (o != u && vouched(u, "u:" + o.id) && vouched(o, "u:" + u.id)) ids.add(o.id);
        }
        return ids;
    }

    /** The mutual friends the viewer sees on u's card: friends of both (the viewer is never his own friend). */
    Set<String> friendsOfFriends(User u, User viewer) {
        Set<String> ids = new LinkedHashSet<>(friendsOf(u));
        ids.retainAll(viewer == null ? new LinkedHashSet<>() : friendsOf(viewer));
        return ids;
    }

    // ---- computed profile values

    int score(User u) {
        int s = 10 * count("u:" + u.id) + (u.emailVerified ? 20 : 0) + (u.phoneVerified ? 20 : 0)
                + (u.fbInfo != null ? 10 : 0) + 5 * u.networks.size() + (u.accessContact ? 10 : 0);
        return Math.min(100, s);
    }

    static String color(int score) {
        return score >= 70 ? "#27AE60" : score >= 40 ? "#F39C12" : "#E74C3C";
    }

    static String fullName(User u) {
        String n = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        return n.isEmpty() ? null : n;
    }

    /** Age in years from a birthday written MM/dd/yyyy or yyyy-MM-dd; null when unknown. */
    static Integer age(User u) {
        if (u.birthday == null) return null;
        String[] p = u.birthday.split("[/-]");
        if (p.length != 3) return null;
        try {
            boolean iso = p[0].length() == 4;
            int y = Integer.parseInt(iso ? p[0] : p[2]);
            int m = Integer.parseInt(iso ? p[1] : p[0]);
            int d = Integer.parseInt(iso ? p[2] : p[1]);
            Calendar c = Calendar.getInstance();
            int a = c.get(Calendar.YEAR) - y;
            if (c.get(Calendar.MONTH) + 1 < m || (c.get(Calendar.MONTH) + 1 == m && c.get(Calendar.DAY_OF_MONTH) < d)) a--;
            return a;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    JsonObject settings(User u) {
        JsonObject s = seed.getAsJsonObject("defaultSettings").deepCopy();
        if (u.settings != null) {
            for (Map.Entry<String, JsonElement> e : u.settings.entrySet()) s.add(e.getKey(), e.getValue());
        }
        return s;
    }

    JsonObject networkConfig(String key) {
        JsonObject n = seed.getAsJsonObject("networks");
        return n.has(key) ? n.getAsJsonObject(key) : null;
    }

    boolean isPrivate(User u, String networkKey) {
        JsonObject n = networkConfig(networkKey);
        return n != null && u.privateNetworks.contains(str(n, "socialConstant"));
    }

    // ---- JSON shapes read by the app

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) j.add((String) kv[i], json(kv[i + 1]));
        }
        return j;
    }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(json(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    String shareLink(User u) {
        return base + "profile/" + u.id + "/";
    }

    JsonArray charityJson(User u) {
        JsonArray a = new JsonArray();
        for (String id : u.charities) {
            JsonObject c = charities.get(id);
            if (c != null) a.add(o("_id", id, "name", str(c, "name"), "logo", str(c, "logo"), "status", true));
        }
        return a;
    }

    int promoCount(User u) {
        int n = 0;
        for (User x : users.values()) {
            if (u.id.equals(x.referralAppFbId)) n++;
        }
        return n;
    }

    JsonArray likes(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject l : u.likes) a.add(l);
        return a;
    }

    static JsonArray named(Collection<String> names, String key) {
        JsonArray a = new JsonArray();
        for (String n : names) a.add(o(key, n));
        return a;
    }

    JsonArray people(Collection<String> ids, int skip, int limit, boolean withImage) {
        JsonArray a = new JsonArray();
        int i = 0;
        for (String id : ids) {
            if (i++ < skip || a.size() >= limit) continue;
            User f = users.get(id);
            a.add(o("id", f.id, "name", fullName(f), "imageUrl", withImage ? imageUrl(f) : null));
        }
        return a;
    }

    String imageUrl(User u) {
        return u.userpics.isEmpty() ? null : base + "uploads/" + u.userpics.get(0);
    }

    JsonObject fbInfoJson(User u) {
        JsonObject f = u.fbInfo.deepCopy();
        f.addProperty("facebook_id", u.id);
        f.addProperty("isPrivate", isPrivate(u, "facebook") ? 1 : 0);
        if (!f.has("token_expired")) f.addProperty("token_expired", false);
        if (fullName(u) != null) f.addProperty("name", fullName(u));
        if (u.firstName != null) f.addProperty("first_name", u.firstName);
        if (u.lastName != null) f.addProperty("last_name", u.lastName);
        if (u.email != null) f.addProperty("email", u.email);
        if (u.gender != null) f.addProperty("gender", u.gender);
        if (u.birthday != null) f.addProperty("birthday", u.birthday);
        if (age(u) != null) f.addProperty("age", String.valueOf(age(u)));
        f.addProperty("relationship_status", u.relationStatus == null ? "" : u.relationStatus);
        if (u.about != null) f.addProperty("about", u.about);
        if (u.location != null) f.add("location", o("id", "loc-" + Math.abs(u.location.hashCode()), "name", u.location));
        f.add("education", named(u.education, "name"));
        f.add("likes", likes(u));
        JsonArray work = new JsonArray();
        for (String w : u.works) work.add(o("employer", w));
        f.add("work", work);
        Set<String> friends = friendsOf(u);
        f.addProperty("friendsCount", friends.size());
        f.add("friends", people(friends, 0, Integer.MAX_VALUE, false));
        f.add("userpics", json(u.photos));
        f.addProperty("userpicsCount", u.photos.size());
        return f;
    }

    /** The user object of ResponseParser.parseUser; the viewer sees vouch state and things in common. */
    JsonObject userJson(User u, User viewer) {
        int score = score(u);
        Integer age = age(u);
        Set<String> friends = friendsOf(u);
        Set<String> fof = friendsOfFriends(u, viewer);
        List<String> connected = new ArrayList<>();
        for (String key : u.networks.keySet()) connected.add(str(networkConfig(key), "socialConstant"));
        JsonObject j = o("_id", u.id, "appFBId", u.id, "legit_id", u.legitId,
                "first_name", u.firstName, "last_name", u.lastName, "fullName", fullName(u),
                "email", u.email, "mobileNumber", u.mobileNumber, "dialCode", u.dialCode != null ? u.dialCode : u.countryCode,
                "otpRequired", u.phoneVerified ? 0 : 1, "emailRegRequired", !u.emailVerified,
                "isNewUser", u.newUser, "isFacebookLogin", u.facebookLogin, "active", true,
                "created", u.created, "updated", u.updated != null ? u.updated : u.created,
                "appScore", score, "profileColor", color(score), "vouchCount", count("u:" + u.id),
                "shareProfileLink", shareLink(u), "cityState", u.cityState, "location", u.location, "hometown", u.hometown,
                "gender", u.gender, "age", age == null ? null : String.valueOf(age), "isMinor", age != null && age < 18,
                "about_me", u.about, "userpics", u.userpics, "settings", settings(u),
                "charity", charityJson(u), "charityCount", u.charities.size(),
                "promoCode", u.promoCode, "promocodeCount", promoCount(u), "promoterCreated", u.promoterCreated,
                "campaign", u.campaign, "referralAppFBId", u.referralAppFbId, "accessContact", u.accessContact,
                "friends", people(friends, 0, Integer.MAX_VALUE, false), "friendsCount", friends.size(),
                "friendsOffriends", o("friends_of_friends_count", fof.size(), "friends_of_friends", people(fof, 0, 20, true)),
                "works", u.works, "networks", connected, "coupleProfileIds", u.coupleProfileIds);
        if (u.fbInfo != null) j.add("appFBInfo", fbInfoJson(u));
        for (Map.Entry<String, JsonObject> e : u.networks.entrySet()) {
            JsonObject info = e.getValue().deepCopy();
            info.addProperty("isPrivate", isPrivate(u, e.getKey()) ? 1 : 0);
            j.add(str(networkConfig(e.getKey()), "field"), info);
        }
        JsonArray sponsorsList = new JsonArray();
        for (JsonObject b : sponsorsOf(u)) sponsorsList.add(businessJson(b, viewer));
        j.add("sponsorsList", sponsorsList);
        // The app reads the vouch menu with the sponsor cards, on its own profile too.
        if (sponsorsList.size() > 0) j.add("vouchMenu", vouchMenu(viewer, u));
        if (viewer != null && viewer != u) {
            j.addProperty("isVouched", vouched(viewer, "u:" + u.id));
            j.add("commonThings", common(viewer, u));
        }
        return j;
    }

    JsonObject common(User a, User b) {
        List<String> edu = new ArrayList<>(a.education);
        edu.retainAll(b.education);
        List<String> work = new ArrayList<>(a.works);
        work.retainAll(b.works);
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject l : b.likes) names.add(str(l, "name"));
        JsonArray likes = new JsonArray();
        for (JsonObject l : a.likes) {
            if (names.contains(str(l, "name"))) likes.add(l);
        }
        return o("education", named(edu, "name"), "work", named(work, "employer"), "likes", likes,
                "cityState", a.cityState != null && a.cityState.equals(b.cityState) ? a.cityState : null,
                "location", a.location != null && a.location.equals(b.location) ? a.location : null);
    }

    /** One person in a list: search results, vouchers, members of a business, synced contacts. */
    JsonObject listJson(User u, User viewer) {
        int score = score(u);
        Integer age = age(u);
        boolean iVouched = vouched(viewer, "u:" + u.id);
        JsonObject j = o("appFBId", u.id, "fullName", fullName(u), "first_name", u.firstName, "last_name", u.lastName,
                "relationStatus", u.relationStatus, "location", u.location, "cityState", u.cityState,
                "email", u.email, "mobileNumber", u.mobileNumber, "gender", u.gender,
                "age", age == null ? null : String.valueOf(age), "isMinor", age != null && age < 18,
                "userPics", u.userpics, "crimeInfo", u.crimeInfo != null ? u.crimeInfo : new JsonObject(),
                "coupleProfileIds", u.coupleProfileIds, "settings", settings(u), "appScore", score,
                "profileColor", color(score), "vouchCount", count("u:" + u.id), "about", u.about,
                "likes", likes(u), "charity", charityJson(u), "isVouched", iVouched, "iVouchedFlag", iVouched);
        if (!sponsorsOf(u).isEmpty()) j.add("vouchMenu", vouchMenu(viewer, u));
        return j;
    }

    JsonArray vouchMenu(User viewer, User target) {
        String me = viewer == null ? null : viewer.id;
        JsonArray menu = new JsonArray();
        menu.add(o("type", T_USER, "appFBId", target.id, "fullName", fullName(target), "hometown", target.hometown,
                "address", target.cityState, "isVouched", vouched(viewer, "u:" + target.id),
                "apidata", o("appFBId", me, "vouchAppFBId", target.id, "type", T_USER)));
        for (JsonObject b : sponsorsOf(target)) {
            String id = str(b, "appFBId");
            menu.add(o("type", T_SPONSOR, "appFBId", id, "name", str(b, "name"), "address", str(b, "address"),
                    "logo", str(b, "logo"), "isVouched", vouched(viewer, "s:" + id),
                    "apidata", o("appFBId", me, "vouchAppFBId", id, "type", T_SPONSOR)));
        }
        menu.add(o("type", T_ALL, "appFBId", target.id, "name", fullName(target),
                "apidata", o("appFBId", me, "vouchAppFBId", target.id, "type", T_ALL)));
        return menu;
    }

    /** A business, as ResponseParser.parseBusiness and parseBusinessRecord read it. */
    JsonObject businessJson(JsonObject b, User viewer) {
        String id = str(b, "appFBId");
        JsonObject j = b.deepCopy();
        j.remove("owners");
        j.remove("employees");
        JsonArray owners = new JsonArray();
        for (String m : members(b, "owners")) {
            if (users.containsKey(m)) owners.add(listJson(users.get(m), viewer));
        }
        JsonArray employees = new JsonArray();
        for (String m : members(b, "employees")) {
            if (users.containsKey(m)) employees.add(listJson(users.get(m), viewer));
        }
        JsonArray vouchers = new JsonArray();
        for (Map.Entry<String, Set<String>> e : vouches.entrySet()) {
            if (e.getValue().contains("s:" + id)) vouchers.add(o("appFBId", e.getKey()));
        }
        j.addProperty("shareProfileLink", base + "business/" + id + "/");
        j.addProperty("vouchCount", count("s:" + id));
        j.addProperty("isVouched", vouched(viewer, "s:" + id));
        j.addProperty("totalOwner", owners.size());
        j.addProperty("totalEmployee", employees.size());
        j.add("ownersInfo", owners);
        j.add("employeesInfo", employees);
        j.add("vouchUserList", vouchers);
        return j;
    }

    JsonObject softJson(JsonObject p, User viewer) {
        String id = str(p, "profileId");
        JsonObject j = p.deepCopy();
        j.addProperty("vouchCount", count("p:" + id));
        j.addProperty("iVochedFlag", vouched(viewer, "p:" + id));
        return j;
    }

    JsonObject lookupJson(JsonObject l, User viewer) {
        String key = "t:" + phoneKey(str(l, "phone_number"));
        JsonObject j = l.deepCopy();
        j.addProperty("vouchCount", count(key));
        j.addProperty("iVouched", vouched(viewer, key));
        return j;
    }
}
