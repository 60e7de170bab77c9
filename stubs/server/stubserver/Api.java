/*
 * Stand-in for the app's backend API (test and local use only): one handler per endpoint, at the
 * paths of the app's ApiUrls, taking the bodies of its RequestBodies and answering the
 * responseData its ResponseParser reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.Store.User;

import static stubserver.Store.o;
import static stubserver.Store.str;

final class Api {

    interface Handler {
        JsonElement handle(Call c);
    }

    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Call {
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] raw;
        final JsonElement body;
        // set by a handler that opens or renews a session; sent as the "session-token" header
        String sessionToken;

        Call(String path, Map<String, String> query, Headers headers, byte[] raw, JsonElement body) {
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.raw = raw;
            this.body = body;
        }

        JsonObject b() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        /** The first of the keys present in the body, as text. */
        String p(String... keys) {
            for (String k : keys) {
                String v = str(b(), k);
                if (v != null) return v;
            }
            return null;
        }

        boolean flag(String key) {
            JsonElement e = b().get(key);
            return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "true".equals(e.getAsString()));
        }
    }

    final Store s;
    final Map<String, Handler> routes = new HashMap<>();

    Api(Store store) {
        s = store;
        // sign-in and account
        route("POST", "api/config", this::config);
        route("POST", "api/auth/register", this::register);
        route("POST", "api/auth/resendLink", this::resendLink);
        route("GET", "api/auth/verify", this::verifyLink);
        route("GET", "api/auth/isVerified", this::isVerified);
        route("POST", "api/auth/setPassword", this::setPassword);
        route("POST", "api/auth/login", this::login);
        route("POST", "api/auth/resetPassword", this::resetPassword);
        route("POST", "api/user/confirmEmail", this::confirmEmail);
        route("GET", "api/auth/verifyEmail", this::verifyEmail);
        route("POST", "api/user/dialCode", this::dialCode);
        route("POST", "api/otp/generate", this::generateOtp);
        route("POST", "api/otp/verify", this::verifyOtp);
        route("POST", "api/user/contactAccess", this::contactAccess);
        route("POST", "api/user/save", this::saveUser);
        route("POST", "api/user/fetch", this::fetchUser);
        route("POST", "api/user/reverify", this::reverify);
        route("POST", "api/device/register", this::registerDevice);
        route("POST", "api/user/logout", this::logout);
        // search, vouches, invites
        route("POST", "api/search", this::search);
        route("POST", "api/vouch/toggle", this::toggleVouch);
        route("POST", "api/vouch/menu", this::vouchMenu);
        route("POST", "api/vouch/multi", this::multiVouch);
        route("POST", "api/vouch/sponsor", this::sponsorVouch);
        route("POST", "api/vouch/softProfile", this::softProfileVouch);
        route("POST", "api/vouch/contact", this::contactVouch);
        route("POST", "api/invite", this::invite);
        route("POST", "api/user/crimeInfo", this::crimeInfo);
        route("POST", "api/softProfile/preferredName", this::preferredName);
        // profile, vouch lists, sponsors
        route("POST", "api/friends", this::friends);
        route("POST", "api/friends/ofFriends", this::friendsOfFriends);
        route("POST", "api/user/photos", this::photos);
        route("POST", "api/user/networkImages", this::networkImages);
        route("POST", "api/upload", this::upload);
        route("POST", "api/user/update", this::updateProfile);
        route("POST", "api/user/deletePicture", this::deletePicture);
        route("POST", "api/user/tinder", this::linkTinder);
        route("POST", "api/vouch/list", c -> vouchers(c, "u:"));
        route("POST", "api/vouch/sponsorList", c -> vouchers(c, "s:"));
        route("POST", "api/sponsor/employees", c -> members(c, "employees"));
        route("POST", "api/sponsor/owners", c -> members(c, "owners"));
        route("GET", "api/sponsor/profile/", this::sponsorProfile);
        // contacts, promoters, settings
        route("POST", "api/contacts/sync", this::syncContacts);
        route("POST", "api/google/contacts", this::googleContacts);
        route("POST", "api/promoter/become", this::becomePromoter);
        route("POST", "api/promoter/applyCode", this::applyPromoCode);
        route("POST", "api/promoter/stats", this::promoterStats);
        route("POST", "api/charity/list", this::charities);
        route("POST", "api/charity/update", this::updateCharities);
        route("POST", "api/campaign/list", this::campaigns);
        route("POST", "api/campaign/leaderboard", this::leaderboard);
        route("POST", "api/campaign/save", this::saveCampaign);
        route("POST", "api/promoter/users", this::promoCodeUsers);
        route("POST", "api/settings/get", c -> settingsJson(me(c)));
        route("POST", "api/settings/update", this::updateSettings);
        route("POST", "api/user/delete", this::deleteUser);
        route("POST", "api/user/decouple", this::decouple);
    }

    private void route(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    // ---- helpers

    static void log(String msg) {
        System.out.println("[stub-server] " + msg);
    }

    static JsonObject message(String text) {
        return o("message", text);
    }

    User session(Call c) {
        String t = c.headers.getFirst("session-token");
        String id = t == null ? null : s.sessions.get(t);
        return id == null ? null : s.users.get(id);
    }

    User me(Call c) {
        User u = session(c);
        if (u == null) throw new ApiError("137", "Your session has expired. Please sign in again.");
        return u;
    }

    User user(String id) {
        User u = s.userById(id);
        if (u == null) throw new ApiError("125", "This profile does not exist.");
        return u;
    }

    static void require(boolean ok, String code, String message) {
        if (!ok) throw new ApiError(code, message);
    }

    static boolean isEmail(String e) {
        return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Whether the identifier the user signs in with (e-mail or mobile number) is verified. */
    static boolean verified(User u) {
        return "email".equals(u.loginVia) ? u.emailVerified : u.phoneVerified;
    }

    static String address(User u) {
        return "email".equals(u.loginVia) ? u.email : (u.countryCode != null ? u.countryCode + " " : "") + u.mobileNumber;
    }

    static String addressKey(User u) {
        return Store.addressKey("email".equals(u.loginVia) ? u.email : u.mobileNumber);
    }

    /** The account named by an e-mail body or a country code and mobile number body. */
    User account(Call c) {
        String email = c.p("email");
        if (email != null) {
            require(isEmail(email), "101", "Please enter a valid e-mail address.");
            return s.userByEmail(email);
        }
        String mobile = Store.onlyDigits(c.p("mobileNumber"));
        require(mobile.length() >= 6, "101", "Please enter a valid mobile number.");
        return s.userByPhone(mobile);
    }

    /** An existing account, now signing in with the identifier of the body. */
    User existingAccount(Call c) {
        User u = account(c);
        require(u != null, "107", "No account was found. Please sign up first.");
        u.loginVia = c.p("email") != null ? "email" : "mobilenumber";
        return u;
    }

    void sendLink(User u) {
        String id = s.token(16);
        s.links.put(id, new Store.Link("login", u.id, u.loginVia));
        s.lastLink.put(addressKey(u), id);
        log("verification link for " + address(u) + ": " + s.base + "login-success/?id=" + id);
    }

    JsonObject verifyState(User u, String msg, boolean isOld) {
        return o("message", msg, "isOldUser", isOld, "verified", verified(u), "passwordSet", u.passwordSet, "legit_id", u.legitId);
    }

    JsonObject loggedIn(Call c, User u) {
        c.sessionToken = s.newSession(u);
        JsonObject j = s.userJson(u, u);
        u.newUser = false;
        return j;
    }

    // ---- sign-in and account

    JsonElement config(Call c) {
        JsonObject cfg = s.seed.getAsJsonObject("config").deepCopy();
        JsonObject networks = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("networks").entrySet()) {
            JsonObject n = e.getValue().getAsJsonObject();
            networks.add(e.getKey(), o("socialConstant", str(n, "socialConstant"), "auth_url", s.base + "auth/" + e.getKey(),
                    "scope", n.get("scope")));
        }
        cfg.add("networks", networks);
        return cfg;
    }

    JsonElement register(Call c) {
        User u = account(c);
        boolean isOld = u != null;
        if (u == null) {
            u = new User();
            u.id = s.newId();
            u.created = Store.now();
            String email = c.p("email");
            if (email != null) {
                u.email = email.trim();
                String local = u.email.substring(0, u.email.indexOf('@'));
                List<String> parts = new ArrayList<>();
                for (String part : local.split("[._\\-+]+")) {
                    if (!part.isEmpty() && !Character.isDigit(part.charAt(0))) {
                        parts.add(Character.toUpperCase(part.charAt(0)) + part.substring(1));
                    }
                }
                if (!parts.isEmpty()) u.firstName = parts.get(0);
                if (parts.size() > 1) u.lastName = String.join(" ", parts.subList(1, parts.size()));
            } else {
                u.mobileNumber = Store.onlyDigits(c.p("mobileNumber"));
            }
            u.legitId = "LG" + s.token(5).toUpperCase(Locale.US);
            s.users.put(u.id, u);
        }
        u.loginVia = c.p("email") != null ? "email" : "mobilenumber";
        if (c.p("countryCode") != null && (!u.phoneVerified || u.countryCode == null)) u.countryCode = c.p("countryCode");
        if (!verified(u)) {
            sendLink(u);
            return verifyState(u, "We have sent a verification link to " + address(u) + ". Open it on this phone to continue.", isOld);
        }
        return verifyState(u, u.passwordSet ? "Enter your 6-digit passcode." : "Create a 6-digit passcode.", isOld);
    }

    JsonElement resendLink(Call c) {
        User u = existingAccount(c);
        if (verified(u)) return verifyState(u, "Your account is already verified. Enter your passcode.", true);
        sendLink(u);
        return verifyState(u, "We have sent a new verification link to " + address(u) + ".", true);
    }

    JsonElement verifyLink(Call c) {
        Store.Link link = s.links.get(c.query.get("id"));
        require(link != null && "login".equals(link.kind) && s.users.containsKey(link.userId), "103", "This link is not valid any more.");
        s.links.remove(c.query.get("id"));
        User u = s.users.get(link.userId);
        u.loginVia = link.address;
        if ("email".equals(link.address)) {
            u.emailVerified = true;
        } else {
            u.phoneVerified = true;
            s.claimPhoneVouches(u);
        }
        return o("legit_id", u.legitId, "verifiedThrough", link.address);
    }

    JsonElement isVerified(Call c) {
        User u = s.userById(c.query.get("id"));
        require(u != null, "107", "No account was found. Please sign up first.");
        require(verified(u), "105", "Please open the verification link we sent you first.");
        return o("message", "Your account is verified. Create your 6-digit passcode.", "isVerified", true, "verified", true,
                "passwordSet", u.passwordSet);
    }

    JsonElement setPassword(Call c) {
        String id = c.p("legit_id");
        User u = s.userById(id);
        if (u == null) u = isEmail(id) ? s.userByEmail(id) : s.userByPhone(id);
        require(u != null, "107", "No account was found. Please sign up first.");
        require(verified(u), "105", "Please open the verification link we sent you first.");
        String pass = c.p("password");
        require(pass != null && pass.trim().length() >= 6, "106", "Your passcode must have 6 digits.");
        u.passcode = pass.trim();
        u.passwordSet = true;
        u.updated = Store.now();
        JsonObject j = o("email", u.email);
        if (u.mobileNumber != null && u.countryCode != null) {
            j.addProperty("countryCode", u.countryCode);
            j.addProperty("mobileNumber", u.countryCode + u.mobileNumber);
        }
        return j;
    }

    JsonElement login(Call c) {
        User u = existingAccount(c);
        require(verified(u), "105", "Please open the verification link we sent you first.");
        String pass = c.p("password");
        if (pass != null && pass.equals(u.resetCode)) {
            u.resetCode = null;
        } else {
            require(u.passwordSet, "108", "Please create your passcode first.");
            require(pass != null && pass.equals(u.passcode), "102", "The passcode is not correct.");
        }
        log("signed in " + address(u) + " as user " + u.id);
        return loggedIn(c, u);
    }

    JsonElement resetPassword(Call c) {
        User u = existingAccount(c);
        require(verified(u), "105", "Please open the verification link we sent you first.");
        u.resetCode = s.digits(6);
        s.lastCode.put(addressKey(u), u.resetCode);
        log("one-time passcode for " + address(u) + ": " + u.resetCode);
        return verifyState(u, "We have sent a one-time passcode to " + address(u) + ". Enter it to sign in.", true);
    }

    JsonElement confirmEmail(Call c) {
        User u = session(c);
        if (u == null) u = user(c.p("fbAppId", "appFBId"));
        String email = c.p("email");
        require(isEmail(email), "101", "Please enter a valid e-mail address.");
        email = email.trim();
        User owner = s.userByEmail(email);
        require(owner == null || owner == u || !owner.emailVerified, "109", "This e-mail address belongs to another account.");
        require(!(u.emailVerified && email.equalsIgnoreCase(u.email)), "10055", "Your e-mail address is already verified.");
        String id = s.token(16);
        s.links.put(id, new Store.Link("email", u.id, email));
        s.lastLink.put(Store.addressKey(email), id);
        log("e-mail confirmation link for " + email + ": " + s.base + "verification-success/?id=" + id);
        return message("We have sent a verification link to " + email + ". Open it on this phone to confirm your e-mail.");
    }

    JsonElement verifyEmail(Call c) {
        Store.Link link = s.links.get(c.query.get("id"));
        require(link != null && "email".equals(link.kind) && s.users.containsKey(link.userId), "103", "This link is not valid any more.");
        s.links.remove(c.query.get("id"));
        User u = s.users.get(link.userId);
        User owner = s.userByEmail(link.address);
        require(owner == null || owner == u || !owner.emailVerified, "109", "This e-mail address belongs to another account.");
        u.email = link.address;
        u.emailVerified = true;
        u.updated = Store.now();
        return o("Messgae", "Your e-mail address " + u.email + " is verified.");
    }

    JsonElement dialCode(Call c) {
        User u = me(c);
        require(c.p("dialCode") != null, "101", "Please choose your country.");
        u.dialCode = c.p("dialCode");
        return message("Saved");
    }

    JsonElement generateOtp(Call c) {
        User u = me(c);
        String number = Store.onlyDigits(c.p("phoneNumber"));
        require(number.length() >= 6, "101", "Please enter a valid mobile number.");
        User owner = s.userByPhone(number);
        require(owner == null || owner == u || !owner.phoneVerified, "110", "This number belongs to another account.");
        Store.Otp otp = new Store.Otp(c.p("countryCode"), number, s.digits(6));
        s.otps.put(u.id, otp);
        s.lastCode.put(Store.phoneKey(number), otp.code);
        log("OTP for " + otp.countryCode + " " + number + ": " + otp.code + " (takenmate://otp/" + otp.code + ")");
        return o("Messgae", "We have sent a code to " + otp.countryCode + " " + number + ".");
    }

    JsonElement verifyOtp(Call c) {
        User u = me(c);
        Store.Otp otp = s.otps.get(u.id);
        require(otp != null, "112", "Please ask for a new code.");
        require(otp.code.equals(c.p("otp") == null ? null : c.p("otp").trim()), "113", "The code is not correct.");
        s.otps.remove(u.id);
        u.countryCode = otp.countryCode;
        u.mobileNumber = otp.number;
        u.phoneVerified = true;
        u.updated = Store.now();
        s.claimPhoneVouches(u);
        return o("Messgae", "Your mobile number is verified.");
    }

    JsonElement contactAccess(Call c) {
        User u = me(c);
        u.accessContact = c.flag("accessContact");
        int score = s.score(u);
        return o("appScore", score, "profileColor", Store.color(score));
    }

    JsonElement saveUser(Call c) {
        JsonObject fb = c.b().has("user") && c.b().get("user").isJsonObject() ? c.b().getAsJsonObject("user") : null;
        String id = str(fb, "appFBId");
        String token = c.headers.getFirst("facebook-token");
        require(id != null && !id.isEmpty() && token != null && !token.isEmpty(), "114", "Facebook sign-in failed. Please try again.");
        User u = s.users.get(id);
        if (u == null) {
            u = new User();
            u.id = id;
            u.created = Store.now();
            u.legitId = "LG" + s.token(5).toUpperCase(Locale.US);
            s.users.put(id, u);
        }
        u.facebookLogin = true;
        u.fbToken = token;
        JsonObject info = fb.deepCopy();
        info.remove("appFBToken");
        u.fbInfo = info;
        if (str(fb, "first_name") != null) u.firstName = str(fb, "first_name");
        if (str(fb, "last_name") != null) u.lastName = str(fb, "last_name");
        if (str(fb, "gender") != null) u.gender = str(fb, "gender");
        if (str(fb, "birthday") != null) u.birthday = str(fb, "birthday");
        if (str(fb, "relationship_status") != null) u.relationStatus = str(fb, "relationship_status");
        if (str(fb, "about") != null) u.about = str(fb, "about");
        if (str(fb, "email") != null && u.email == null) u.email = str(fb, "email");
        if (fb.has("location")) u.location = str(fb.getAsJsonObject("location"), "name");
        if (fb.has("hometown")) u.hometown = str(fb.getAsJsonObject("hometown"), "name");
        if (u.cityState == null) u.cityState = u.location;
        if (fb.has("education")) {
            u.education.clear();
            for (JsonElement e : fb.getAsJsonArray("education")) {
                u.education.add(e.isJsonObject() ? str(e.getAsJsonObject(), "name") : e.getAsString());
            }
        }
        if (fb.has("Interests") && fb.getAsJsonArray("Interests").size() > 0) {
            u.likes.clear();
            for (JsonElement e : fb.getAsJsonArray("Interests")) {
                String name = e.isJsonPrimitive() ? e.getAsString() : e.toString();
                u.likes.add(o("id", "like-" + Math.abs(name.hashCode()), "name", name));
            }
        }
        if (fb.has("albums")) {
            collectSources(fb.get("albums"), u.photos);
        }
        if (fb.has("userpics") && fb.getAsJsonArray("userpics").size() > 0) {
            u.userpics.clear();
            for (JsonElement e : fb.getAsJsonArray("userpics")) u.userpics.add(e.getAsString());
        }
        u.updated = Store.now();
        log("Facebook sign-in of user " + u.id);
        return loggedIn(c, u);
    }

    private static void collectSources(JsonElement e, List<String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("source") && m.getValue().isJsonPrimitive()) {
                    if (!out.contains(m.getValue().getAsString())) out.add(m.getValue().getAsString());
                } else {
                    collectSources(m.getValue(), out);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collectSources(x, out);
        }
    }

    JsonElement fetchUser(Call c) {
        User viewer = me(c);
        User u = user(c.p("appFBId", "fbAppId"));
        return s.userJson(u, viewer);
    }

    JsonElement reverify(Call c) {
        User u = me(c);
        require(u == s.userById(c.p("legit_id")), "125", "This profile does not exist.");
        c.sessionToken = c.headers.getFirst("session-token");
        return s.userJson(u, u);
    }

    JsonElement registerDevice(Call c) {
        User u = me(c);
        String device = c.p("deviceToken");
        require(device != null && !device.isEmpty(), "101", "The device token is missing.");
        s.devices.put(device, u.id);
        log("push device of user " + u.id + ": " + device);
        return o("Messgae", "Device registered");
    }

    JsonElement logout(Call c) {
        User u = me(c);
        s.sessions.remove(c.headers.getFirst("session-token"));
        String device = c.p("deviceToken");
        if (device != null) s.devices.remove(device);
        log("signed out user " + u.id);
        return o("Messgae", "Signed out");
    }

    // ---- search, vouches, invites

    static boolean nameMatches(String name, String query) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.US);
        for (String part : query.toLowerCase(Locale.US).split("\\s+")) {
            if (!n.contains(part)) return false;
        }
        return true;
    }

    JsonElement search(Call c) {
        User viewer = session(c);
        String q = c.p("query");
        require(q != null && q.trim().length() >= 2, "341", "Please enter a name, e-mail address or phone number.");
        q = q.trim();
        boolean byPhone = !q.matches(".*[A-Za-z@].*") && Store.onlyDigits(q).length() >= 7;
        String key = Store.phoneKey(q);
        JsonArray userList = new JsonArray();
        for (User u : s.users.values()) {
            if (u == viewer) continue;
            boolean hit = byPhone ? u.mobileNumber != null && key.equals(Store.phoneKey(u.mobileNumber))
                    : q.equalsIgnoreCase(u.email) || nameMatches(Store.fullName(u), q);
            if (hit) userList.add(s.listJson(u, viewer));
        }
        JsonArray crimeList = new JsonArray();
        if (!byPhone) {
            for (JsonObject r : s.records) {
                if (nameMatches(str(r, "name"), q)) crimeList.add(r);
            }
        }
        JsonArray softProfiles = new JsonArray();
        for (JsonObject p : s.softProfiles.values()) {
            boolean hit = byPhone ? key.equals(Store.phoneKey(str(p, "preferredNumber")))
                    : nameMatches(str(p, "preferredName"), q) || Store.arr(p, "aka").toString().toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US));
            if (hit) softProfiles.add(s.softJson(p, viewer));
        }
        JsonArray sponsorsList = new JsonArray();
        for (JsonObject b : s.sponsors.values()) {
            boolean hit = byPhone ? key.equals(Store.phoneKey(str(b, "contactNumber"))) : nameMatches(str(b, "name"), q);
            if (hit) sponsorsList.add(s.businessJson(b, viewer));
        }
        JsonArray twilioList = new JsonArray();
        if (byPhone && userList.size() == 0 && softProfiles.size() == 0) {
            for (JsonObject l : s.lookups) {
                if (key.equals(Store.phoneKey(str(l, "phone_number")))) twilioList.add(s.lookupJson(l, viewer));
            }
        }
        log("search \"" + q + "\": " + userList.size() + " users, " + crimeList.size() + " records, " + softProfiles.size()
                + " soft profiles, " + sponsorsList.size() + " sponsors, " + twilioList.size() + " lookups");
        return o("userList", userList, "crimeList", crimeList, "softProfiles", softProfiles, "sponsorsList", sponsorsList,
                "twilioList", twilioList, "otherList", new JsonArray());
    }

    Boolean force(Call c) {
        return c.flag("fromUnRegVouch") ? Boolean.TRUE : null;
    }

    JsonElement countReply(String target, boolean on) {
        return o("count", s.count(target), "isVouched", on);
    }

    User target(Call c, User me) {
        User t = user(c.p("vouchAppFBId"));
        require(t != me, "116", "You cannot vouch for yourself.");
        return t;
    }

    JsonElement toggleVouch(Call c) {
        User me = me(c);
        User t = target(c, me);
        return countReply("u:" + t.id, s.toggle(me, "u:" + t.id, force(c)));
    }

    JsonElement vouchMenu(Call c) {
        User me = me(c);
        User t = target(c, me);
        if (!s.sponsorsOf(t).isEmpty()) return o("vouchMenu", s.vouchMenu(me, t));
        return countReply("u:" + t.id, s.toggle(me, "u:" + t.id, null));
    }

    JsonElement multiVouch(Call c) {
        User me = me(c);
        require(c.body != null && c.body.isJsonArray() && c.body.getAsJsonArray().size() > 0, "101", "Nothing to vouch for.");
        String last = null;
        for (JsonElement e : c.body.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            String id = str(item, "vouchAppFBId");
            String type = str(item, "type");
            if (Store.T_SPONSOR.equals(type)) {
                require(s.sponsor(id) != null, "117", "This business does not exist.");
                last = "s:" + str(s.sponsor(id), "appFBId");
                s.toggle(me, last, null);
            } else {
                User t = user(id);
                require(t != me, "116", "You cannot vouch for yourself.");
                last = "u:" + t.id;
                if (Store.T_ALL.equals(type)) {
                    s.toggle(me, last, true);
                    for (JsonObject b : s.sponsorsOf(t)) s.toggle(me, "s:" + str(b, "appFBId"), true);
                } else {
                    s.toggle(me, last, null);
                }
            }
        }
        return countReply(last, s.vouched(me, last));
    }

    JsonElement sponsorVouch(Call c) {
        User me = me(c);
        JsonObject b = s.sponsor(c.p("vouchAppFBId"));
        require(b != null, "117", "This business does not exist.");
        String key = "s:" + str(b, "appFBId");
        return countReply(key, s.toggle(me, key, force(c)));
    }

    JsonElement softProfileVouch(Call c) {
        User me = me(c);
        String id = c.p("profileId", "vouchAppFBId");
        require(id != null && s.softProfiles.containsKey(id), "115", "This profile does not exist.");
        return countReply("p:" + id, s.toggle(me, "p:" + id, force(c)));
    }

    JsonElement contactVouch(Call c) {
        User me = me(c);
        String key = Store.phoneKey(c.p("mobileNumber"));
        require(key.length() >= 6, "101", "Please enter a valid mobile number.");
        require(!key.equals(Store.phoneKey(me.mobileNumber)), "116", "You cannot vouch for yourself.");
        return countReply("t:" + key, s.toggle(me, "t:" + key, force(c)));
    }

    JsonElement invite(Call c) {
        User me = session(c);
        String number = Store.onlyDigits(c.p("phoneNumber"));
        require(number.length() >= 7, "101", "Please enter a valid mobile number.");
        s.invites.add(o("fbAppId", me != null ? me.id : c.p("fbAppId"), "phoneNumber", number, "inviteType", c.p("inviteType"),
                "created", Store.now()));
        log("invite to " + number + (me != null ? " from user " + me.id : ""));
        return o("Messgae", "Your invitation is on its way.");
    }

    JsonElement crimeInfo(Call c) {
        User me = me(c);
        User t = user(c.p("appFBId"));
        JsonObject info = c.b().has("crimeInfo") && c.b().get("crimeInfo").isJsonObject() ? c.b().getAsJsonObject("crimeInfo") : new JsonObject();
        info.addProperty("fromAppFBId", me.id);
        info.addProperty("created", Store.now());
        t.crimeInfo = info;
        log("record match reported on user " + t.id + " by user " + me.id);
        return message("Thank you. Your report was saved.");
    }

    JsonElement preferredName(Call c) {
        JsonObject p = s.softProfiles.get(c.p("profileId"));
        require(p != null, "115", "This profile does not exist.");
        String name = c.p("preferredName");
        require(name != null && !name.trim().isEmpty(), "101", "Please enter a name.");
        name = name.trim();
        JsonArray aka = Store.arr(p, "aka");
        String old = str(p, "preferredName");
        if (old != null && !aka.contains(new JsonPrimitive(old))) aka.add(old);
        p.add("aka", aka);
        p.addProperty("preferredName", name);
        return message("Thank you for the suggestion.");
    }

    // ---- profile, vouch lists, sponsors

    static int intOf(Call c, String key, int def) {
        String v = c.p(key);
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    JsonElement friends(Call c) {
        me(c);
        User u = user(c.p("appFBId"));
        Set<String> ids = s.friendsOf(u);
        return o("friends", s.people(ids, intOf(c, "skip", 0), intOf(c, "limit", 50), false), "friendsCount", ids.size());
    }

    JsonElement friendsOfFriends(Call c) {
        User viewer = me(c);
        User u = user(c.p("appFBId"));
        Set<String> ids = s.friendsOfFriends(u, viewer);
        return o("friendsOffriends", o("friends_of_friends_count", ids.size(),
                "friends_of_friends", s.people(ids, intOf(c, "skip", 0), intOf(c, "limit", 50), true)));
    }

    JsonElement photos(Call c) {
        me(c);
        User u = user(c.p("appFBId", "fbAppId"));
        List<String> urls = new ArrayList<>(u.photos);
        for (String p : u.userpics) urls.add(p.startsWith("http") ? p : s.base + "uploads/" + p);
        return o("userpics", urls);
    }

    /** Pictures to pick from: body {type: ["FB"] and/or ["IG"]}, reply {"FB": {"images": [...]}, ...}. */
    JsonElement networkImages(Call c) {
        User me = me(c);
        JsonObject reply = new JsonObject();
        for (JsonElement t : Store.arr(c.b(), "type")) {
            List<String> images = new ArrayList<>();
            if ("FB".equals(t.getAsString())) {
                images.addAll(me.photos);
            } else if ("IG".equals(t.getAsString()) && me.networks.containsKey("instagram")) {
                for (JsonElement m : Store.arr(me.networks.get("instagram"), "mediaList")) {
                    String img = str(m.getAsJsonObject(), "imgUrl");
                    if (img != null) images.add(img);
                }
            }
            reply.add(t.getAsString(), o("images", images));
        }
        return reply;
    }

    JsonElement upload(Call c) {
        User me = me(c);
        Map<String, Multipart.Part> parts = Multipart.parse(c.headers.getFirst("Content-Type"), c.raw);
        Multipart.Part file = parts.get("file");
        if (file == null) {
            for (Multipart.Part p : parts.values()) {
                if (p.fileName != null) file = p;
            }
        }
        require(file != null && file.data.length > 0, "101", "No picture was received.");
        String ext = file.fileName != null && file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.')) : ".jpg";
        String name = me.id + "_" + s.token(6) + ext.toLowerCase(Locale.US);
        s.uploads.put(name, file.data);
        log("picture uploaded by user " + me.id + ": " + name + " (" + file.data.length + " bytes)");
        return o("url", s.base + "uploads/" + name, "fileName", name, "_id", name);
    }

    JsonElement updateProfile(Call c) {
        User me = me(c);
        JsonObject u = c.b().has("user") ? c.b().getAsJsonObject("user") : new JsonObject();
        if (u.has("userpics")) {
            me.userpics.clear();
            for (JsonElement e : u.getAsJsonArray("userpics")) {
                if (!e.isJsonNull() && !e.getAsString().isEmpty()) me.userpics.add(e.getAsString());
            }
        }
        me.updated = Store.now();
        return s.userJson(me, me);
    }

    JsonElement deletePicture(Call c) {
        User me = me(c);
        JsonObject u = c.b().has("user") ? c.b().getAsJsonObject("user") : new JsonObject();
        for (JsonElement e : Store.arr(u, "deletedpics")) {
            String name = e.getAsString();
            String file = name.substring(name.lastIndexOf('/') + 1);
            me.userpics.remove(name);
            me.userpics.remove(file);
            s.uploads.remove(file);
        }
        me.updated = Store.now();
        return o("userpics", me.userpics);
    }

    /**
     * Links the Tinder account read through Facebook "me" (the body of RequestBodies.buildTinderBody).
     * Facebook's birthday is month first (MM/dd/yyyy); the Tinder card reads birth_date day first.
     */
    JsonElement linkTinder(Call c) {
        User me = me(c);
        JsonObject info = c.b().has("tinderFBInfo") && c.b().get("tinderFBInfo").isJsonObject() ? c.b().getAsJsonObject("tinderFBInfo") : new JsonObject();
        String birthday = str(info, "birthday");
        me.networks.put("tinder", o("tinderFBId", c.p("tinderFBId"), "tinderFBToken", c.p("tinderFBToken"), "name", str(info, "name"),
                "gender", str(info, "gender"), "birth_date", birthday == null ? null : birthday.replaceAll("^(\\d+)/(\\d+)/", "$2/$1/"), "token_expired", false,
                "profile_pic", s.base + "images/tinder/" + c.p("tinderFBId") + ".png"));
        return s.userJson(me, me);
    }

    JsonObject page(List<JsonObject> all, Call c) {
        JsonObject pg = c.b().has("pagination") && c.b().get("pagination").isJsonObject() ? c.b().getAsJsonObject("pagination") : new JsonObject();
        int limit = Math.max(1, pg.has("limit") ? pg.get("limit").getAsInt() : 50);
        int pageNo = Math.max(1, pg.has("page") ? pg.get("page").getAsInt() : 1);
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * limit; i < Math.min(all.size(), pageNo * limit); i++) list.add(all.get(i));
        return o("list", list, "pagination", o("page", pageNo, "limit", limit, "total", all.size(),
                "pages", (all.size() + limit - 1) / limit));
    }

    JsonElement vouchers(Call c, String kind) {
        User viewer = me(c);
        String id = c.p("vouchAppFBId");
        if (kind.equals("s:")) {
            JsonObject b = s.sponsor(id);
            require(b != null, "117", "This business does not exist.");
            id = str(b, "appFBId");
        } else {
            id = user(id).id;
        }
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : s.vouches.entrySet()) {
            User u = s.users.get(e.getKey());
            if (u != null && e.getValue().contains(kind + id)) all.add(s.listJson(u, viewer));
        }
        return page(all, c);
    }

    JsonElement members(Call c, String role) {
        User viewer = me(c);
        JsonObject b = s.sponsor(c.p("legit_id", "appFBId"));
        require(b != null, "117", "This business does not exist.");
        List<JsonObject> all = new ArrayList<>();
        for (String m : Store.members(b, role)) {
            if (s.users.containsKey(m)) all.add(s.listJson(s.users.get(m), viewer));
        }
        return page(all, c);
    }

    JsonElement sponsorProfile(Call c) {
        String[] ids = c.path.substring("api/sponsor/profile/".length()).split("/");
        JsonObject b = s.sponsor(ids[0]);
        require(b != null, "117", "This business does not exist.");
        User viewer = ids.length > 1 ? s.userById(ids[1]) : null;
        return s.businessJson(b, viewer);
    }

    // ---- contacts, promoters, settings

    /** Each number is answered in its national form (phoneKey), which the app's suffix match finds. */
    JsonElement syncContacts(Call c) {
        User me = me(c);
        JsonArray notVouched = new JsonArray();
        JsonArray vouched = new JsonArray();
        JsonArray unregisteredVouched = new JsonArray();
        JsonArray unregistered = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : Store.arr(c.b(), "phoneNumbers")) {
            String number = e.getAsString();
            String key = Store.phoneKey(number);
            if (key.length() < 6 || !seen.add(key)) continue;
            User u = s.userByPhone(number);
            if (u != null && u != me && u.phoneVerified) {
                JsonObject j = s.listJson(u, me);
                j.addProperty("mobileNumber", key);
                (s.vouched(me, "u:" + u.id) ? vouched : notVouched).add(j);
            } else if (u != me) {
                (s.vouched(me, "t:" + key) ? unregisteredVouched : unregistered).add(key);
            }
        }
        log("contact upload of user " + me.id + ": " + seen.size() + " numbers, " + (vouched.size() + notVouched.size()) + " registered");
        return o("notvouched", notVouched, "vouched", vouched, "unregisterVouch", unregisteredVouched, "unregisterNo", unregistered);
    }

    JsonElement googleContacts(Call c) {
        User me = me(c);
        require(me.networks.containsKey("googleplus"), "111", "Your Google sign-in has expired. Please connect Google again.");
        return o("contacts", s.seed.get("googleContacts"));
    }

    JsonElement becomePromoter(Call c) {
        User me = me(c);
        if (me.promoCode == null) {
            String stem = (me.firstName != null ? me.firstName : "TM").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
            stem = stem.isEmpty() ? "TM" : stem.substring(0, Math.min(6, stem.length()));
            String code;
            do {
                code = stem + s.digits(3);
            } while (promoter(code) != null);
            me.promoCode = code;
            me.promoterCreated = Store.now();
            if (me.campaign == null && !s.campaigns.isEmpty()) me.campaign = s.campaigns.keySet().iterator().next();
            log("user " + me.id + " became a promoter with code " + code);
        }
        return o("promoCode", me.promoCode);
    }

    User promoter(String code) {
        for (User u : s.users.values()) {
            if (u.promoCode != null && u.promoCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    JsonElement applyPromoCode(Call c) {
        User me = me(c);
        String code = c.p("promoCode");
        User owner = code == null ? null : promoter(code.trim());
        require(owner != null, "120", "This promo code is not valid.");
        require(owner != me, "121", "You cannot use your own promo code.");
        require(me.referralAppFbId == null, "122", "You have already used a promo code.");
        me.referralAppFbId = owner.id;
        log("user " + me.id + " used promo code " + owner.promoCode);
        return new JsonPrimitive("Promo code accepted. Thank you for supporting " + (Store.fullName(owner) != null ? Store.fullName(owner) : owner.promoCode) + "!");
    }

    JsonElement promoterStats(Call c) {
        User me = me(c);
        require(me.promoCode != null, "123", "You are not a promoter yet.");
        JsonObject campaign = me.campaign == null ? null : s.campaigns.get(me.campaign);
        JsonArray levels = Store.arr(campaign, "levels");
        int downloaded = s.promoCount(me);
        int level = 0;
        long more = 0;
        for (JsonElement l : levels) {
            if (downloaded >= l.getAsInt()) {
                level++;
            } else {
                more = l.getAsInt() - downloaded;
                break;
            }
        }
        return o("campaign_name", str(campaign, "name"), "promoCode", me.promoCode, "downloaded", downloaded,
                "noOfLevels", levels.size(), "UserLevel", level, "moreDownload", more);
    }

    JsonElement charities(Call c) {
        User me = me(c);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : s.charities.entrySet()) {
            int chosen = 0;
            for (User u : s.users.values()) {
                if (u.charities.contains(e.getKey())) chosen += s.promoCount(u);
            }
            JsonObject j = e.getValue().deepCopy();
            j.addProperty("userCharityStatus", me.charities.contains(e.getKey()));
            j.addProperty("downloads", chosen);
            list.add(j);
        }
        return list;
    }

    JsonElement updateCharities(Call c) {
        User me = me(c);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : Store.arr(c.b(), "charityId")) {
            require(s.charities.containsKey(e.getAsString()), "124", "This charity does not exist.");
            ids.add(e.getAsString());
        }
        me.charities = ids;
        return message("Saved");
    }

    JsonElement campaigns(Call c) {
        me(c);
        JsonArray list = new JsonArray();
        for (JsonObject k : s.campaigns.values()) list.add(o("_id", str(k, "_id"), "name", str(k, "name")));
        return o("campaignList", list);
    }

    JsonElement leaderboard(Call c) {
        me(c);
        String campaign = c.p("campaignsId");
        List<User> promoters = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.promoCode != null && (campaign == null || campaign.isEmpty() || campaign.equals(u.campaign))) promoters.add(u);
        }
        promoters.sort(Comparator.comparingInt((User u) -> s.promoCount(u)).reversed());
        JsonArray list = new JsonArray();
        for (User u : promoters) list.add(summary(u));
        return list;
    }

    /** The body of RequestBodies.buildCampaignBody. */
    JsonElement saveCampaign(Call c) {
        User me = me(c);
        String id = c.p("campgainId", "campaignId");
        require(id != null && s.campaigns.containsKey(id), "126", "This campaign does not exist.");
        me.campaign = id;
        return o("campaign", id, "campaign_name", str(s.campaigns.get(id), "name"));
    }

    /** The people who used a promoter's code, as rows of ResponseParser.parseUserSummaries. */
    JsonElement promoCodeUsers(Call c) {
        me(c);
        User promoter = user(c.p("appFBId", "fbAppId"));
        JsonArray list = new JsonArray();
        for (User u : s.users.values()) {
            if (promoter.id.equals(u.referralAppFbId)) list.add(summary(u));
        }
        return list;
    }

    JsonObject summary(User u) {
        Integer age = Store.age(u);
        return o("appFBId", u.id, "promoCode", u.promoCode, "cityState", u.cityState, "name", Store.fullName(u),
                "creditTotal", s.promoCount(u), "settings", s.settings(u),
                "age", age == null ? null : String.valueOf(age), "isMinor", age != null && age < 18);
    }

    JsonObject settingsJson(User u) {
        JsonObject j = s.settings(u);
        j.add("privateNetworkArr", Store.json(u.privateNetworks));
        return j;
    }

    JsonElement updateSettings(Call c) {
        User me = me(c);
        JsonObject flags = new JsonObject();
        for (String key : s.seed.getAsJsonObject("defaultSettings").keySet()) {
            if (c.b().has(key)) flags.add(key, c.b().get(key));
        }
        me.settings = flags;
        List<String> priv = new ArrayList<>();
        for (JsonElement e : Store.arr(c.b(), "privateNetworkArr")) {
            if (!e.getAsString().isEmpty() && !priv.contains(e.getAsString())) priv.add(e.getAsString());
        }
        me.privateNetworks = priv;
        return settingsJson(me);
    }

    JsonElement deleteUser(Call c) {
        User me = me(c);
        s.users.remove(me.id);
        s.sessions.values().removeAll(Collections.singleton(me.id));
        s.devices.values().removeAll(Collections.singleton(me.id));
        s.vouches.remove(me.id);
        for (Set<String> v : s.vouches.values()) v.remove("u:" + me.id);
        for (User u : s.users.values()) {
            u.friends.remove(me.id);
            u.coupleProfileIds.remove(me.id);
        }
        for (JsonObject b : s.sponsors.values()) {
            for (String role : new String[]{"owners", "employees"}) {
                List<String> m = Store.members(b, role);
                m.remove(me.id);
                b.add(role, Store.json(m));
            }
        }
        log("deleted user " + me.id);
        return o("Messgae", "Your account has been deleted.");
    }

    JsonElement decouple(Call c) {
        User me = me(c);
        for (String partner : me.coupleProfileIds) {
            User p = s.users.get(partner);
            if (p != null) p.coupleProfileIds.remove(me.id);
        }
        me.coupleProfileIds.clear();
        return message("Your profile is no longer coupled.");
    }
}
