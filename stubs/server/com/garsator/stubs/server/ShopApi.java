// Part of the stand-in that replaces the app's JSON HTTP server (see StubServer): the "feature me"
// products and their flavours (Play SKUs) from the seed, purchase records and purchase history.
package com.garsator.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garsator.stubs.server.StubServer.Call;
import com.garsator.stubs.server.StubServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ShopApi {

    /** Status codes of base/JobifyActivity and billing/utils/BillingUtils. */
    static final int PURCHASED = 1000, CONSUMED = 2005, NO_TALENTS = 2008, DONE = 200;

    private ShopApi() {
    }

    static void register(StubServer s) {
        s.get("/user/products/get", ShopApi::products);
        s.post("/user/products/purchase", ShopApi::purchase);
        s.post("/user/products/purchase/history", ShopApi::history);
        s.get("/user/unfeature", ShopApi::unfeature);
    }

    static int productId(Store store) {
        return store.products.get(0).get("id").asInt();
    }

    // GET -> ResponseProducts {products: [ResponseProduct {.., flavors: [ResponseFlavor]}], jobCount}
    static JsonNode products(Call c) {
        ObjectNode o = Store.JSON.createObjectNode();
        ArrayNode arr = o.putArray("products");
        for (JsonNode p : c.store.products) {
            ObjectNode product = p.deepCopy();
            int id = p.get("id").asInt();
            product.put("image", c.base + "/image/large?image=prod" + id);
            product.put("explanatoryImage", c.base + "/image/large?image=prodx" + id);
            for (JsonNode f : product.get("flavors")) {
                ((ObjectNode) f).remove("days");
            }
            arr.add(product);
        }
        return o.put("jobCount", c.user == null ? 0 : c.store.activeSkills(c.user).size());
    }

    /**
     * RequestPurchaseProduct {code, receiptData, packageName, purchaseToken, status} -> ResponsePurchaseData {code}.
     * A purchase (1000) is recorded by its token and answered 2005 (consume it); the consumed report (2005)
     * features the user's profile for the flavour's days and is answered 200, as is any later report of the
     * same token. 2008 (no talents) is echoed; other statuses, and reports without a token (6000 cancelled,
     * 2006 billing error), are recorded as they come and echoed.
     */
    static JsonNode purchase(Call c) throws Fail {
        if (c.user == null) {
            throw new Fail("purchase.login_required");
        }
        int status = (int) c.number(0, "status");
        if (status == NO_TALENTS) {
            return Store.JSON.createObjectNode().put("code", NO_TALENTS);
        }
        Store.Flavor flavor = c.store.flavors.get(c.text("code"));
        String token = c.text("purchaseToken");
        if (flavor == null) {
            throw new Fail("purchase.unknown_product", "Purchase", "This product is not sold any more.");
        }
        boolean tokenless = token == null || token.isBlank();
        Store.Purchase p = null;
        for (Store.Purchase existing : c.store.purchases) {
            p = !tokenless && token.equals(existing.purchaseToken) ? existing : p;
        }
        if (p == null) {
            p = new Store.Purchase();
            p.id = c.store.next("purchase");
            p.userId = c.user.id;
            p.purchaseToken = token;
            p.code = flavor.code;
            p.date = c.now;
            c.store.purchases.add(p);
        } else if (p.userId != c.user.id) {
            throw new Fail("purchase.other_account", "Purchase", "This purchase belongs to another account.");
        }
        p.deviceId = c.device.id;
        p.packageName = c.text("packageName");
        p.receiptData = c.text("receiptData") == null ? p.receiptData : c.text("receiptData");
        if (tokenless) {
            // no store purchase behind it (cancelled, billing error): recorded, never applied
            p.status = status;
        } else if (!p.applied) {
            if (status == CONSUMED) {
                c.user.featuredUntil = Math.max(c.now, c.user.featuredUntil) + flavor.days * Store.DAY;
                p.applied = true;
            }
            p.status = status == PURCHASED ? CONSUMED : status;
        }
        return Store.JSON.createObjectNode().put("code", p.applied ? DONE : p.status);
    }

    /**
     * RequestPurchaseHistory {historyType} -> [ResponsePurchaseHistory {displayName, description, date}], newest first:
     * type 1 (restore) the completed purchases, otherwise every recorded purchase.
     */
    static JsonNode history(Call c) throws Fail {
        Store.User me = c.requireUser();
        boolean restore = c.number(2, "historyType") == 1;
        List<Store.Purchase> list = new ArrayList<>();
        for (Store.Purchase p : c.store.purchases) {
            if (p.userId == me.id && (p.applied || !restore)) {
                list.add(0, p);
            }
        }
        ArrayNode arr = Store.JSON.createArrayNode();
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.US);
        for (Store.Purchase p : list) {
            Store.Flavor f = c.store.flavors.get(p.code);
            String state = p.applied ? "Featured for " + f.days + " days"
                    : p.status == CONSUMED ? "Waiting for confirmation" : p.status == 9000 ? "Payment pending"
                    : p.status == 6000 ? "Cancelled" : p.status == 2006 ? "Billing error" : "Not completed";
            arr.addObject().put("displayName", f.title).put("description", state).put("date", format.format(new Date(p.date)));
        }
        return arr;
    }

    // GET: ends the caller's featured period
    static JsonNode unfeature(Call c) throws Fail {
        c.requireUser().featuredUntil = 0;
        return null;
    }
}
