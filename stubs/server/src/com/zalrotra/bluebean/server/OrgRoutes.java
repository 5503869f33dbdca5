package com.zalrotra.bluebean.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's server: organisations (OrganizationProxy), their department tree
 * (DepartHierachyResponse: subdepartments, employees as ThinEmployee, path from the root) and
 * employees (EmployeeProxy; MBGetEmployee answers EmployeeAndDepartment). An organisation's root
 * department has the organisation's id. Only an employee of the organisation reads it; a user
 * belongs to the organisations where an employee has the user's uid as owner. Codes: -202 no such
 * department/employee, -203 not an employee of the organisation, -204 not the user's own employee
 * card, -300 not logged in.
 */
public class OrgRoutes {

    static class Dept {
        String id;
        String orgId;
        String parentId;
        String name;
    }

    private final Store store;
    private final Map<String, Dept> depts = new LinkedHashMap<>();
    /** employee id -> EmployeeProxy */
    private final Map<String, JsonObject> employees = new LinkedHashMap<>();

    private OrgRoutes(Store store) {
        this.store = store;
    }

    static OrgRoutes install(BackendServer s) {
        OrgRoutes o = new OrgRoutes(s.store);
        s.route("GET", "/mybiz/departments/MBGetDepartments/{orgId}/{departId}", o::departments);
        s.route("GET", "/mybiz/employees/MBSearchForEmployees/{orgId}/{q}", o::search);
        s.route("GET", "/mybiz/employees/MBGetEmployee/{id}", o::employee);
        s.route("POST", "/mybiz/employees/MBUpdateEmployee", o::update);
        return o;
    }

    /** The organisations uid works in (OrganizationProxy list). */
    JsonArray organizations(String uid) {
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject e : employees.values()) {
            String orgId = depts.get(Req.str(e, "departmentIdStr")).orgId;
            if (uid.equals(Req.str(e, "ownerId")) && !seen.contains(orgId)) {
                seen.add(orgId);
                JsonObject o = new JsonObject();
                o.addProperty("orgIdStr", orgId);
                o.addProperty("name", depts.get(orgId).name);
                list.add(o);
            }
        }
        return list;
    }

    private void member(Req r, String orgId) {
        String uid = r.needUser().uid;
        for (JsonObject e : employees.values()) {
            if (uid.equals(Req.str(e, "ownerId")) && depts.get(Req.str(e, "departmentIdStr")).orgId.equals(orgId)) return;
        }
        throw Reply.refuse(-203, "not an employee of this organisation");
    }

    private static JsonObject dept(Dept d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        return o;
    }

    private static JsonObject thin(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Req.str(e, "id"));
        o.addProperty("departmentId", Req.str(e, "departmentIdStr"));
        JsonObject profile = e.getAsJsonObject("profile");
        o.addProperty("name", Req.str(profile.getAsJsonObject("name"), "defaultDisplayName"));
        if (profile.has("job")) o.addProperty("title", Req.str(profile.getAsJsonObject("job"), "title"));
        o.addProperty("uid", Req.str(e, "ownerId"));
        return o;
    }

    private JsonArray path(Dept d) {
        List<Dept> up = new ArrayList<>();
        for (Dept x = d; x != null; x = x.parentId == null ? null : depts.get(x.parentId)) up.add(0, x);
        JsonArray path = new JsonArray();
        for (Dept x : up) path.add(dept(x));
        return path;
    }

    /** A department (the root when departId is empty): its subdepartments, employees and path. */
    private Reply departments(Req r) {
        String orgId = r.param("orgId");
        String departId = r.param("departId");
        Dept d = depts.get(departId == null || departId.isEmpty() ? orgId : departId);
        if (d == null || !d.orgId.equals(orgId)) return Reply.fail(-202, "no such department");
        member(r, orgId);
        JsonArray subs = new JsonArray();
        for (Dept x : depts.values()) {
            if (d.id.equals(x.parentId)) subs.add(dept(x));
        }
        JsonArray emps = new JsonArray();
        for (JsonObject e : employees.values()) {
            if (d.id.equals(Req.str(e, "departmentIdStr"))) emps.add(thin(e));
        }
        JsonObject o = new JsonObject();
        o.add("subdepartments", subs);
        o.add("employees", emps);
        o.add("path", path(d));
        return Reply.ok(o);
    }

    /** The organisation's employees whose name holds q (any case). */
    private Reply search(Req r) {
        String orgId = r.param("orgId");
        if (!depts.containsKey(orgId)) return Reply.fail(-202, "no such organisation");
        member(r, orgId);
        String q = r.param("q").trim().toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject e : employees.values()) {
            JsonObject t = thin(e);
            if (depts.get(Req.str(e, "departmentIdStr")).orgId.equals(orgId)
                    && String.valueOf(Req.str(t, "name")).toLowerCase().contains(q)) list.add(t);
        }
        return Reply.ok(list);
    }

    private Reply employee(Req r) {
        JsonObject e = employees.get(r.param("id"));
        if (e == null) return Reply.fail(-202, "no such employee");
        Dept d = depts.get(Req.str(e, "departmentIdStr"));
        member(r, d.orgId);
        JsonObject o = new JsonObject();
        o.add("employee", e);
        o.add("path", path(d));
        return Reply.ok(o);
    }

    /** Part "jsonData": the user's own employee with its new phones, mails, addresses and accounts. */
    private Reply update(Req r) {
        Store.Account me = r.needUser();
        JsonObject sent = Req.asObject(r.param("jsonData"));
        JsonObject e = employees.get(Req.str(sent, "id"));
        if (e == null) return Reply.fail(-202, "no such employee");
        if (!me.uid.equals(Req.str(e, "ownerId"))) return Reply.fail(-204, "not your employee card");
        for (String list : new String[] {"mobileNumbers", "emails", "addresses", "thirdPartyAccounts"}) {
            e.add(list, sent.has(list) && sent.get(list).isJsonArray() ? sent.get(list) : new JsonArray());
        }
        return Reply.ok(null);
    }

    /** The user an employee belongs to (its ownerId), or null. */
    String uidOfEmployee(String empId) {
        JsonObject e = employees.get(empId);
        return e == null ? null : Req.str(e, "ownerId");
    }

    // ---- set-up and state for tests (organisations are made by the company's admin, not the app) ----

    /** A new organisation of that name; its id (also the id of its root department). */
    public String addOrganization(String name) {
        synchronized (store) {
            Dept d = new Dept();
            d.id = d.orgId = store.newId();
            d.name = name;
            depts.put(d.id, d);
            return d.id;
        }
    }

    /** A new department under parentId; its id. */
    public String addDepartment(String parentId, String name) {
        synchronized (store) {
            Dept d = new Dept();
            d.id = store.newId();
            d.orgId = depts.get(parentId).orgId;
            d.parentId = parentId;
            d.name = name;
            depts.put(d.id, d);
            return d.id;
        }
    }

    /** A new employee of the department (the user uid, or null for one without an account); its id. */
    public String addEmployee(String departId, String uid, String name, String title, String mobile) {
        synchronized (store) {
            JsonObject e = Req.asObject("{\"profile\":{\"name\":{\"defaultDisplayName\":\"\"},\"job\":{}},"
                    + "\"mobileNumbers\":[{\"countryCode\":\"1\",\"mobileNumber\":\"\"}]}");
            e.addProperty("id", store.newId());
            e.addProperty("departmentIdStr", departId);
            e.addProperty("contextId", depts.get(departId).orgId);
            if (uid != null) e.addProperty("ownerId", uid);
            JsonObject profile = e.getAsJsonObject("profile");
            profile.getAsJsonObject("name").addProperty("defaultDisplayName", name);
            profile.getAsJsonObject("job").addProperty("title", title);
            profile.getAsJsonObject("job").addProperty("organization", depts.get(depts.get(departId).orgId).name);
            e.getAsJsonArray("mobileNumbers").get(0).getAsJsonObject().addProperty("mobileNumber", mobile);
            employees.put(e.get("id").getAsString(), e);
            return e.get("id").getAsString();
        }
    }

    /** The employee as the server holds it (JSON text), or null. */
    public String employeeJson(String id) {
        synchronized (store) {
            JsonObject e = employees.get(id);
            return e == null ? null : e.toString();
        }
    }
}
