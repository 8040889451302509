// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): the category tree,
// skills (talents) and the tasker listings: per category, text search, map box with clusters, home page
// and favourites.
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.stubs.server.StubServer.Call;
import com.garsator.stubs.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TaskApi {

    static final int HOME_PROFILES = 10;

    private TaskApi() {
    }

    static void register(StubServer s) {
        s.post("/task/categories", c -> c.store.categories(c.store.categories.values(), c.base));
        s.post("/task/categories/newskill", TaskApi::categoriesForNewSkill);
        s.post("/task/skills", TaskApi::skills);
        s.post("/task/skill/add", TaskApi::add);
        s.post("/task/skill/edit", TaskApi::edit);
        s.post("/task/skill/pre/delete", TaskApi::preDelete);
        s.post("/task/skill/delete", TaskApi::delete);
        s.post("/task/taskers", TaskApi::taskers);
        s.post("/task/taskers/search", TaskApi::search);
        s.post("/task/taskers/map", TaskApi::map);
        s.post("/task/home", TaskApi::home);
        s.post("/user/favorites", TaskApi::favorites);
    }

    // "" -> ResponseCategories: the leaf categories the caller has no active skill in, with their roots
    static JsonNode categoriesForNewSkill(Call c) {
        Set<Integer> taken = new HashSet<>();
        if (c.user != null) {
            for (Store.Skill s : c.store.activeSkills(c.user)) {
                taken.add(s.categoryId);
            }
        }
        List<Store.Category> list = new ArrayList<>();
        for (Store.Category cat : c.store.categories.values()) {
            boolean open = cat.children.isEmpty() && !taken.contains(cat.id);
            for (Integer child : cat.children) {
                open |= c.store.categories.get(child).children.isEmpty() && !taken.contains(child);
            }
            if (open) {
                list.add(cat);
            }
        }
        return c.store.categories(list, c.base);
    }

    // SKILLS --------------------------------------------------------------------------------------------------------

    // RequestWithUserId {userId} -> ResponseJobs<ResponseJobWithCategoryInfo> {skills}; others see active ones only
    static JsonNode skills(Call c) throws Fail {
        Store.User u = UserApi.subject(c);
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("skills");
        for (Store.Skill s : c.store.skills.values()) {
            if (u != null && s.userId == u.id && (u == c.user || s.status == 1)) {
                arr.add(c.store.skill(s, c.user, c.base, false, c.now));
            }
        }
        return o;
    }

    // RequestSkillAdd {categoryId, name, description, price, paymentType, negPrice, negotiable, latitude, longitude}
    static JsonNode add(Call c) throws Fail {
        Store.User me = c.requireUser();
        Store.Category cat = c.store.categories.get((int) c.number(0, "categoryId"));
        if (cat == null || !cat.children.isEmpty()) {
            throw new Fail("skill.invalid_category", "Category", "Please choose a category.");
        }
        for (Store.Skill s : c.store.activeSkills(me)) {
            if (s.categoryId == cat.id) {
                throw new Fail("skill.exists", "Already added", "You already offer a talent in " + cat.label + ".");
            }
        }
        Store.Skill s = new Store.Skill();
        s.userId = me.id;
        s.categoryId = cat.id;
        s.currency = me.currency;
        s.created = c.now;
        if (me.latitude != null) {
            s.latitude = me.latitude;
            s.longitude = me.longitude;
        }
        apply(c, s);
        s.id = c.store.next("skill");
        c.store.skills.put(s.id, s);
        return null;
    }

    // RequestSkillEdit {skillId, name, description, price, paymentType, ...}: the category stays
    static JsonNode edit(Call c) throws Fail {
        apply(c, ownSkill(c));
        return null;
    }

    private static void apply(Call c, Store.Skill s) throws Fail {
        Double price = c.decimal("price");
        if (price == null || !(price > 0) || price.isInfinite()) {
            throw new Fail("skill.invalid_price", "Price", "Please enter a price.");
        }
        Double lat = c.decimal("latitude"), lng = c.decimal("longitude");
        if (lat != null && lng != null) {
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new Fail("skill.invalid_location", "Location", "Your location could not be read.");
            }
            s.latitude = lat;
            s.longitude = lng;
        }
        s.rawFees = price;
        s.paymentType = c.number(1, "paymentType") == 2 ? 2 : 1;
        String name = c.text("name"), description = c.text("description");
        s.name = name == null ? s.name : name.trim();
        s.description = description == null ? s.description : description.trim();
    }

    private static Store.Skill ownSkill(Call c) throws Fail {
        Store.User me = c.requireUser();
        Store.Skill s = c.store.skills.get(c.number(0, "skillId"));
        if (s == null || s.userId != me.id) {
            throw new Fail("skill.not_found", "Not found", "This talent does not exist any more.");
        }
        return s;
    }

    // RequestSkillEditStatus {skillId} -> ResponseDialog {title, message, buttonYes, buttonNo} for the last active
    // skill, null (delete at once) otherwise
    static JsonNode preDelete(Call c) throws Fail {
        Store.Skill s = ownSkill(c);
        List<Store.Skill> active = c.store.activeSkills(c.user);
        if (active.size() != 1 || active.get(0) != s) {
            return null;
        }
        String message = "This is your only talent. Without talents you will not appear in search results"
                + (c.user.featured(c.now) ? " and your featured days will be lost." : ".");
        return Store.JSON.createObjectNode().put("title", "Delete talent?").put("message", message)
                .put("buttonYes", "Delete").put("buttonNo", "Cancel");
    }

    // RequestSkillEditStatus {skillId}
    static JsonNode delete(Call c) throws Fail {
        Store.Skill s = ownSkill(c);
        c.store.skills.remove(s.id);
        if (c.store.activeSkills(c.user).isEmpty()) {
            c.user.featuredUntil = 0;
        }
        return null;
    }

    // LISTINGS ------------------------------------------------------------------------------------------------------

    /** Active skills of active, completed, unblocked users, in a category (and its sub-categories) or all (-1). */
    static List<Store.Skill> visible(Call c, int category) {
        List<Store.Skill> list = new ArrayList<>();
        for (Store.Skill s : c.store.skills.values()) {
            Store.User owner = c.store.users.get(s.userId);
            if (s.status == 1 && owner.active && owner.complete && !c.store.blockedBetween(c.user, owner)
                    && (category < 0 || c.store.inCategory(s, category))) {
                list.add(s);
            }
        }
        return list;
    }

    /** Featured first, then nearest to (lat, lng) when known, else best rated. */
    static Comparator<Store.Skill> order(Call c, Double lat, Double lng) {
        Comparator<Store.Skill> featured = Comparator.comparing(s -> !c.store.users.get(s.userId).featured(c.now));
        boolean located = lat != null && lng != null && (lat != 0 || lng != 0);
        Comparator<Store.Skill> then = located
                ? Comparator.comparingDouble(s -> distance(lat, lng, s.latitude, s.longitude))
                : Comparator.comparingDouble(s -> -c.store.rating(s.userId));
        return featured.thenComparing(then).thenComparingLong(s -> s.id);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean canBeFeatured(Call c) {
        return c.user != null && !c.store.activeSkills(c.user).isEmpty() && !c.user.featured(c.now);
    }

    /** ResponseJobsWithLastPage<ResponseJobWithCategoryIdProfile> for one page of skills. */
    static ObjectNode listing(Call c, List<Store.Skill> all, long page) {
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("skills");
        for (Store.Skill s : UserApi.page(all, page)) {
            arr.add(c.store.skill(s, c.user, c.base, true, c.now));
        }
        return o.put("lastPage", UserApi.lastPage(all, page)).put("canBeFeatured", canBeFeatured(c))
                .put("showRating", true).put("productId", ShopApi.productId(c.store));
    }

    /**
     * {category, page} of RequestTaskers/RequestSearch {categoryId, page}. Category ids start at 100 and pages at 1,
     * so a pair given the other way round is read the same; no known
     * category id means all categories (-1).
     */
    static long[] categoryAndPage(Call c) {
        long a = c.number(-1, "page"), b = c.number(-1, "categoryId");
        boolean aCat = c.store.categories.containsKey((int) a), bCat = c.store.categories.containsKey((int) b);
        if (aCat && !bCat) {
            return new long[]{a, Math.max(b, 1)};
        } else if (bCat) {
            return new long[]{b, Math.max(a, 1)};
        }
        return new long[]{-1, Math.max(Math.max(a, b), 1)};
    }

    // RequestTaskers {categoryId, page, query, latitude, longitude} -> ResponseJobsWithLastPage
    static JsonNode taskers(Call c) {
        long[] cp = categoryAndPage(c);
        List<Store.Skill> all = visible(c, (int) cp[0]);
        all.sort(order(c, c.decimal("latitude"), c.decimal("longitude")));
        return listing(c, all, cp[1]);
    }

    /**
     * RequestSearch {categoryId, page, query, latitude, longitude, currencyCode} -> ResponseJobsWithLastPage: every
     * word of query must appear in the tasker's name, intro, category or skill; "" lists everything. An empty
     * first page comes with a dialog whose message the search screen shows as its "no results" text.
     */
    static JsonNode search(Call c) {
        String query = c.text("query") == null ? "" : c.text("query").trim().toLowerCase(Locale.ROOT);
        long[] cp = categoryAndPage(c);
        List<Store.Skill> all = new ArrayList<>();
        for (Store.Skill s : visible(c, (int) cp[0])) {
            Store.User owner = c.store.users.get(s.userId);
            Store.Category cat = c.store.categories.get(s.categoryId);
            Store.Category root = cat.parent == null ? cat : c.store.categories.get(cat.parent);
            String text = (owner.fullName() + " " + owner.briefIntro + " " + cat.label + " " + root.label + " " + s.name
                    + " " + s.description).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : query.split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) {
                all.add(s);
            }
        }
        all.sort(order(c, c.decimal("latitude"), c.decimal("longitude")));
        if (all.isEmpty() && cp[1] == 1) {
            c.dialog("No results", query.isEmpty() ? "There are no taskers yet." : "No taskers match \"" + query + "\".");
        }
        return listing(c, all, cp[1]);
    }

    /**
     * RequestTaskersMap {categoryId, topLat, rightLong, botLat, leftLong, zoom} -> ResponseJobsWithClusters: the two
     * corners may come in any order. Each tasker's first skill in the box and category (in listing order) goes on
     * a grid whose cell shrinks with the zoom; a cell with one skill gives that skill, a fuller cell a cluster
     * at the mean position.
     */
    static JsonNode map(Call c) {
        Double lat1 = c.decimal("botLat"), lng1 = c.decimal("leftLong"), lat2 = c.decimal("topLat"), lng2 = c.decimal("rightLong");
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode skills = o.putArray("skills");
        ArrayNode clusters = o.putArray("clusters");
        o.put("showRating", true);
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
            return o;
        }
        long category = c.number(-1, "categoryId");
        double cell = 360.0 / Math.pow(2, Math.max(0, Math.min(21, c.number(10, "zoom")))) / 4;
        Map<String, List<Store.Skill>> grid = new LinkedHashMap<>();
        List<Store.Skill> all = visible(c, c.store.categories.containsKey((int) category) ? (int) category : -1);
        all.sort(order(c, null, null));
        Set<Long> taskers = new HashSet<>();
        for (Store.Skill s : all) {
            if (s.latitude >= Math.min(lat1, lat2) && s.latitude <= Math.max(lat1, lat2)
                    && s.longitude >= Math.min(lng1, lng2) && s.longitude <= Math.max(lng1, lng2) && taskers.add(s.userId)) {
                String key = Math.floor(s.latitude / cell) + ":" + Math.floor(s.longitude / cell);
                grid.computeIfAbsent(key, k -> new ArrayList<>()).add(s);
            }
        }
        for (List<Store.Skill> group : grid.values()) {
            if (group.size() == 1) {
                skills.add(c.store.skill(group.get(0), c.user, c.base, true, c.now));
            } else {
                double lat = 0, lng = 0;
                for (Store.Skill s : group) {
                    lat += s.latitude / group.size();
                    lng += s.longitude / group.size();
                }
                clusters.addObject().put("latitude", lat).put("longitude", lng).put("count", group.size());
            }
        }
        return o;
    }

    /**
     * RequestHome {latitude, longitude} -> ResponseHome: all categories, the experiences of the seed with their
     * categories' average price and rating, and up to 10 profiles (one skill per user, in listing order).
     */
    static JsonNode home(Call c) {
        ObjectNode o = Store.JSON.createObjectNode();
        o.put("canBeFeatured", canBeFeatured(c));
        o.set("categories", c.store.categories(c.store.categories.values(), c.base));
        ArrayNode experiences = o.putArray("experiences");
        for (JsonNode e : c.store.experiences) {
            int catId = e.get("categoryId").asInt();
            Map<String, List<Double>> prices = new HashMap<>();
            Set<Long> owners = new HashSet<>();
            for (Store.Skill s : visible(c, catId)) {
                prices.computeIfAbsent(s.currency, k -> new ArrayList<>()).add(s.rawFees);
                owners.add(s.userId);
            }
            String price = "";
            List<Double> most = null;
            for (Map.Entry<String, List<Double>> p : prices.entrySet()) {
                if (most == null || p.getValue().size() > most.size()) {
                    most = p.getValue();
                    price = Store.money(Math.round(most.stream().mapToDouble(Double::doubleValue).average().orElse(0)), p.getKey());
                }
            }
            double sum = 0;
            int rated = 0, reviews = 0;
            for (Long owner : owners) {
                int n = c.store.reviewCount(owner);
                reviews += n;
                rated += n > 0 ? 1 : 0;
                sum += n > 0 ? c.store.rating(owner) : 0;
            }
            experiences.addObject().put("id", catId).put("title", e.get("title").asText())
                    .put("description", e.get("description").asText()).put("averagePrice", price)
                    .put("image", c.base + "/image/large?image=exp" + catId)
                    .put("rating", rated == 0 ? 0 : Math.round(sum / rated * 10) / 10.0)
                    .put("ratingText", reviews + (reviews == 1 ? " review" : " reviews"));
        }
        List<Store.Skill> all = visible(c, -1);
        all.sort(order(c, c.decimal("latitude"), c.decimal("longitude")));
        ArrayNode profiles = o.putArray("profiles");
        Set<Long> shown = new HashSet<>();
        for (Store.Skill s : all) {
            if (profiles.size() < HOME_PROFILES && shown.add(s.userId)) {
                profiles.add(c.store.skill(s, c.user, c.base, true, c.now));
            }
        }
        return o.put("productId", ShopApi.productId(c.store));
    }

    // RequestPage {page} -> ResponseJobsWithLastPage: one active skill per favourite user, latest favourite first
    static JsonNode favorites(Call c) throws Fail {
        Store.User me = c.requireUser();
        List<Long> ids = new ArrayList<>(me.favorites);
        List<Store.Skill> all = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Store.User u = c.store.users.get(ids.get(i));
            List<Store.Skill> skills = c.store.activeSkills(u);
            if (u.active && !c.store.blockedBetween(me, u) && !skills.isEmpty()) {
                all.add(skills.get(0));
            }
        }
        return listing(c, all, c.number(1, "page"));
    }
}
