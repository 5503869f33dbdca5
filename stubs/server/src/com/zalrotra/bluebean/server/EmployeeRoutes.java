package com.zalrotra.bluebean.server;

import static com.zalrotra.bluebean.server.Req.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Employee cards (EmployeeProxy shape) of the backend stand-in: one employee with its department
 * path (EmployeeAndDepartment) by id, and the employee's own edit of its contact details. An
 * employee is made by the company's side, which the app has no request for: tests add one with
 * addEmployee. Codes: -211 no such employee, -212 not the user's own employee card, -300 not
 * logged in.
 */
public final class EmployeeRoutes {

    /** Employees by id, and the departments from the top down to each one's own. */
    private final Map<String, JsonObject> employees = new LinkedHashMap<>();
    private final Map<String, JsonArray> paths = new LinkedHashMap<>();
    private final Store store;

    private EmployeeRoutes(Store store) {
        this.store = store;
    }

    static EmployeeRoutes install(BackendServer s) {
        EmployeeRoutes e = new EmployeeRoutes(s.store);
        s.route("GET", "/mybiz/employees/MBGetEmployee/{id}", e::get);
        s.route("POST", "/mybiz/employees/MBUpdateEmployee", e::update);
        return e;
    }

    private Reply get(Req r) {
        r.needUser();
        JsonObject employee = employees.get(r.param("id"));
        if (employee == null) return Reply.fail(-211, "no such employee");
        JsonObject result = new JsonObject();
        result.add("employee", employee);
        result.add("path", paths.get(employee.get("id").getAsString()));
        return Reply.ok(result);
    }

    /** Part "jsonData": the user's own employee with its new phones, mails, addresses and accounts. */
    private Reply update(Req r) {
        Store.Account me = r.needUser();
        JsonObject sent = Req.asObject(r.param("jsonData"));
        JsonObject employee = employees.get(str(sent, "id"));
        if (employee == null) return Reply.fail(-211, "no such employee");
        if (!me.uid.equals(str(employee, "ownerId"))) return Reply.fail(-212, "not your employee card");
        for (String list : new String[] {"mobileNumbers", "emails", "addresses", "thirdPartyAccounts"}) {
            employee.add(list, sent.has(list) && sent.get(list).isJsonArray() ? sent.get(list) : new JsonArray());
        }
        stamp(employee);
        return Reply.ok(null);
    }

    private static void stamp(JsonObject employee) {
        JsonObject ts = employee.has("timeStamp") ? employee.getAsJsonObject("timeStamp") : new JsonObject();
        long now = System.currentTimeMillis();
        if (!ts.has("createdTime")) ts.addProperty("createdTime", now);
        ts.addProperty("latestUpdateTime", now);
        employee.add("timeStamp", ts);
    }

    // ---- the company's side and state for tests ----

    /** Adds an employee card (EmployeeProxy JSON) of the user ownerUid in the departments given, top first; its id. */
    public String addEmployee(String ownerUid, String employeeJson, String... departments) {
        synchronized (store) {
            JsonObject employee = Req.asObject(employeeJson);
            String id = store.newId();
            employee.addProperty("id", id);
            employee.addProperty("ownerId", ownerUid);
            stamp(employee);
            JsonArray path = new JsonArray();
            for (String name : departments) {
                JsonObject d = new JsonObject();
                d.addProperty("id", store.newId());
                d.addProperty("name", name);
                path.add(d);
            }
            employees.put(id, employee);
            paths.put(id, path);
            return id;
        }
    }

    /** The employee as the server holds it (JSON text), or null. */
    public String employee(String id) {
        synchronized (store) {
            JsonObject e = employees.get(id);
            return e == null ? null : e.toString();
        }
    }
}
