/*
 * Stand-in for the storage of the app's remote server (rentsvc.example), which can't be had here.
 * Part of the replacement server (see RentServer). It keeps, in a data directory:
 *  - server.db: the server's own bookkeeping (accounts, tokens, SMS codes, per-module sync
 *    versions and change log, id sequences, per-account settings, logs, system notices, app releases,
 *    the shop's products and help pages);
 *  - user_<id>.db: each account's records in the very table layout the app's RentalHouse.db
 *    has, so the data download (User/SyncData) is a copy of it;
 *  - beside this class, areas.csv: China's regions (T_AREA), which every download carries.
 * The table layout is read from the app's xUtils entity classes (@Table/@Column) by plain
 * reflection on the class path; T_Sync and T_UserRight are created here explicitly.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Store {

    /** The app's 35 sync modules (SynchroDataUtil), one T_Sync row each. */
    public static final int[] MODULES = {101, 201, 202, 203, 301, 302, 303, 401, 402, 501, 502, 601, 602,
            701, 702, 801, 802, 803, 804, 805, 806, 807, 808, 809, 810, 811, 812, 813, 814, 815, 816, 817,
            901, 1003, 1004};

    /** Kinds of entries in the change log: changed (sent in E), deleted (D), moved to history (T). */
    public static final int CHANGED = 0, DELETED = 1, MOVED = 2;

    /** The app's local DB version (DataBaseHelper.dbVersion); the download carries it. */
    static final int DB_VERSION = 63;

    private static final String[] ENTITY_PACKAGES = {
            "brivario/project/rentalhouse/app/entity", "brivario/project/rentalhouse/app/dao"};

    private static List<Map<String, String>> schema;   // one ordered map per table: "" -> table name, column -> DDL type
    private static List<String[]> areas;

    private final File dir;
    private Connection main;
    private final Map<Integer, Connection> userDbs = new HashMap<>();

    public Store(File dir) throws SQLException {
        this.dir = dir;
        dir.mkdirs();
        main = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "server.db").getPath());
        for (String ddl : new String[]{
                "create table if not exists users(Id integer primary key autoincrement, LoginName text unique,"
                        + " Password text, Owner integer, AccessType integer default 0, CreateTime text,"
                        + " PaidUntil text, RoomCount integer default 0, Gold real default 0,"
                        + " GoldAlerted integer default 0)",
                "create table if not exists tokens(Token text primary key, UserId integer, CreateTime text)",
                "create table if not exists codes(LoginName text, Path text, Code text, UserId integer,"
                        + " CreateTime integer, Checked integer default 0, primary key(LoginName, Path))",
                "create table if not exists versions(UserId integer, Module integer, Version integer,"
                        + " primary key(UserId, Module))",
                "create table if not exists changes(UserId integer, Module integer, Rid text, Version integer,"
                        + " Kind integer, primary key(UserId, Module, Rid))",
                "create table if not exists seq(Name text primary key, Value integer)",
                "create table if not exists settings(UserId integer, Name text, Value text, primary key(UserId, Name))",
                "create table if not exists logs(Id integer primary key autoincrement, UserId integer, Kind text,"
                        + " Text text, CreateTime text)",
                "create table if not exists sys_notice(Id integer primary key autoincrement, Title text,"
                        + " Content text, Url text, Type integer default 0, IconURL text, ImageURL text,"
                        + " PublishDate text, Popup integer default 0)",
                "create table if not exists sys_activity(Id integer primary key autoincrement, EndDate text,"
                        + " Url text, Image text, ImagePhone text, ImagePad text, ImageLocation integer default 0)",
                "create table if not exists sys_version(Id integer primary key autoincrement, Channel text default '',"
                        + " VersionCode text, NeedUpdate integer default 0, Description text, ApkPath text)",
                "create table if not exists sys_product(Id integer primary key autoincrement, ProductName text,"
                        + " Price real, GoldLimit real default 0, H5Url text, ImgUrl text, Unit text, Description text,"
                        + " PriceDescription text, OnlinePay integer default 0)",
                "create table if not exists sys_help(Id integer primary key autoincrement, ParentId integer default -1,"
                        + " Type integer default 0, Title text, Hot integer default 0, IconUrl text, Url text,"
                        + " ImgUrl text, VideoId integer default 0)"}) {
            try (Statement s = main.createStatement()) {
                s.execute(ddl);
            }
        }
    }

    public File dir() {
        return dir;
    }

    public synchronized void close() {
        try {
            main.close();
            for (Connection c : userDbs.values()) c.close();
        } catch (SQLException ignored) {
        }
        userDbs.clear();
    }

    // ---------------------------------------------------------------- plain SQL

    /** Rows of a query on the server's own DB (server.db); column names are case-insensitive. */
    public synchronized List<Map<String, Object>> query(String sql, Object... args) {
        return query(main, sql, args);
    }

    /** First row of a query on server.db, or null. */
    public synchronized Map<String, Object> one(String sql, Object... args) {
        List<Map<String, Object>> l = query(main, sql, args);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Runs a statement on server.db; returns the changed row count. */
    public synchronized int exec(String sql, Object... args) {
        return exec(main, sql, args);
    }

    /** Rows of a query on one account's data (its RentalHouse.db layout). */
    public synchronized List<Map<String, Object>> query(int uid, String sql, Object... args) {
        return query(userDb(uid), sql, args);
    }

    public synchronized Map<String, Object> one(int uid, String sql, Object... args) {
        List<Map<String, Object>> l = query(userDb(uid), sql, args);
        return l.isEmpty() ? null : l.get(0);
    }

    public synchronized int exec(int uid, String sql, Object... args) {
        return exec(userDb(uid), sql, args);
    }

    static List<Map<String, Object>> query(Connection c, String sql, Object... args) {
        try (PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getObject(i));
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    static int exec(Connection c, String sql, Object... args) {
        try (PreparedStatement ps = prepare(c, sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object a = args[i] instanceof Boolean ? ((Boolean) args[i] ? 1 : 0) : args[i];
            ps.setObject(i + 1, a);
        }
        return ps;
    }

    // ---------------------------------------------------------------- records + sync bookkeeping

    /**
     * Inserts or replaces one row of an account's table (REPLACE INTO, like xUtils saveOrUpdate).
     * Keys that are not columns of the table are left out. Returns the row id SQLite gives (the
     * new id of an autoincrement table).
     */
    public synchronized long put(int uid, String table, Map<String, ?> row) {
        Connection c = userDb(uid);
        Map<String, String> cols = columns(c, table);
        List<String> names = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (Map.Entry<String, ?> e : row.entrySet()) {
            String col = cols.get(e.getKey().toLowerCase());
            if (col != null) {
                names.add('"' + col + '"');
                vals.add(e.getValue());
            }
        }
        if (names.isEmpty()) throw new IllegalArgumentException("no column of " + table + " in " + row.keySet());
        String q = String.join(",", java.util.Collections.nCopies(names.size(), "?"));
        exec(c, "REPLACE INTO \"" + table + "\" (" + String.join(",", names) + ") VALUES (" + q + ")", vals.toArray());
        return ((Number) query(c, "select last_insert_rowid() as id").get(0).get("id")).longValue();
    }

    /** Stores a record and logs it as changed in a sync module: put + changed. */
    public synchronized long save(int uid, int module, String table, Map<String, ?> row, Object rid) {
        long id = put(uid, table, row);
        changed(uid, module, rid != null ? rid : id);
        return id;
    }

    /** Deletes the rows of a table whose keyColumn is rid and logs rid as deleted in the module. */
    public synchronized void remove(int uid, int module, String table, String keyColumn, Object rid) {
        exec(uid, "DELETE FROM \"" + table + "\" WHERE \"" + keyColumn + "\"=?", rid);
        deleted(uid, module, rid);
    }

    /** The record rid of a module changed: it goes in E of the next User/Sync. */
    public synchronized int changed(int uid, int module, Object rid) {
        return log(uid, module, rid, CHANGED);
    }

    /** The record rid of a module was deleted: it goes in D of the next User/Sync. */
    public synchronized int deleted(int uid, int module, Object rid) {
        return log(uid, module, rid, DELETED);
    }

    /** The tenant rid left the tenant list for the history (module 401): it goes in T. */
    public synchronized int moved(int uid, int module, Object rid) {
        return log(uid, module, rid, MOVED);
    }

    private int log(int uid, int module, Object rid, int kind) {
        int v = version(uid, module) + 1;
        exec("REPLACE INTO versions(UserId, Module, Version) VALUES (?,?,?)", uid, module, v);
        exec("REPLACE INTO changes(UserId, Module, Rid, Version, Kind) VALUES (?,?,?,?,?)",
                uid, module, String.valueOf(rid), v, kind);
        return v;
    }

    /** The account's current version of a module (0 before any change). */
    public synchronized int version(int uid, int module) {
        Map<String, Object> r = one("select Version from versions where UserId=? and Module=?", uid, module);
        return r == null ? 0 : ((Number) r.get("Version")).intValue();
    }

    /** Changes of a module after a version, oldest first: rows {Rid, Kind}. */
    public synchronized List<Map<String, Object>> changesSince(int uid, int module, int version) {
        return query("select Rid, Kind from changes where UserId=? and Module=? and Version>? order by Version",
                uid, module, version);
    }

    /** Next number of a named sequence (ids the server gives), starting at 1. */
    public synchronized int nextId(String name) {
        Map<String, Object> r = one("select Value from seq where Name=?", name);
        int v = r == null ? 1 : ((Number) r.get("Value")).intValue() + 1;
        exec("REPLACE INTO seq(Name, Value) VALUES (?,?)", name, v);
        return v;
    }

    /** A per-account setting kept by the server, or def. */
    public synchronized String setting(int uid, String name, String def) {
        Map<String, Object> r = one("select Value from settings where UserId=? and Name=?", uid, name);
        return r == null || r.get("Value") == null ? def : r.get("Value").toString();
    }

    public synchronized void setSetting(int uid, String name, String value) {
        exec("REPLACE INTO settings(UserId, Name, Value) VALUES (?,?,?)", uid, name, value);
    }

    public synchronized void log(Integer uid, String kind, String text) {
        exec("insert into logs(UserId, Kind, Text, CreateTime) values (?,?,?,?)", uid, kind, text, now());
    }

    // ---------------------------------------------------------------- the data download

    /**
     * A copy of the account's data as the app's RentalHouse.db: every table, the user row, and
     * one T_Sync row per module holding the account's current versions, and the regions of areas.csv.
     */
    public synchronized File snapshot(int uid, File target) throws IOException {
        Connection c = userDb(uid);
        Files.deleteIfExists(target.toPath());
        exec(c, "VACUUM INTO ?", target.getPath());
        try (Connection copy = DriverManager.getConnection("jdbc:sqlite:" + target.getPath())) {
            for (int m : MODULES) {
                int v = version(uid, m);
                exec(copy, "REPLACE INTO T_Sync(id, ModuleId, Version, SumVersion) VALUES (?,?,?,?)",
                        String.valueOf(m), m, v, v);
            }
            exec(copy, "PRAGMA user_version = " + DB_VERSION);
            // the regions of the app's pickers; a level lists by orderNum, highest first: the file's order
            copy.setAutoCommit(false);
            List<String[]> rows = areas();
            for (int i = 0; i < rows.size(); i++) {
                String[] a = rows.get(i);
                exec(copy, "INSERT INTO T_AREA(AreaCode, ParentCode, AreaName, orderNum) VALUES (?,?,?,?)",
                        Integer.parseInt(a[0]), Integer.parseInt(a[1]), a[2], rows.size() - i);
            }
            copy.commit();
        } catch (SQLException e) {
            throw new IOException(e);
        }
        return target;
    }

    /** China's regions: the rows {code, parent, name} of areas.csv, which lies beside this class. */
    static synchronized List<String[]> areas() throws IOException {
        if (areas != null) return areas;
        List<String[]> rows = new ArrayList<>();
        try (InputStream in = Store.class.getResourceAsStream("areas.csv")) {
            if (in == null) throw new IOException("areas.csv is not on the class path");
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(",", 3));
            }
        }
        areas = rows;
        return areas;
    }

    // ---------------------------------------------------------------- per-account DBs and schema

    /** The connection to an account's data DB; made with every table on first use. */
    synchronized Connection userDb(int uid) {
        Connection c = userDbs.get(uid);
        if (c != null) return c;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "user_" + uid + ".db").getPath());
            for (Map<String, String> t : schema()) ensureTable(c, t);
            exec(c, "PRAGMA user_version = " + DB_VERSION);
            for (int m : MODULES) {
                exec(c, "INSERT OR IGNORE INTO T_Sync(id, ModuleId, Version, SumVersion) VALUES (?,?,0,0)",
                        String.valueOf(m), m);
            }
        } catch (SQLException | RuntimeException e) {
            try {
                if (c != null) c.close();
            } catch (SQLException ignored) {
            }
            throw new IllegalStateException(e);
        }
        userDbs.put(uid, c);
        return c;
    }

    private static void ensureTable(Connection c, Map<String, String> t) {
        String name = t.get("");
        if (t.size() < 2) return;   // an entity without columns: no table (xUtils could make none)
        List<String> defs = new ArrayList<>();
        for (Map.Entry<String, String> col : t.entrySet()) {
            if (!col.getKey().isEmpty()) defs.add('"' + col.getKey() + "\" " + col.getValue());
        }
        exec(c, "CREATE TABLE IF NOT EXISTS \"" + name + "\" (" + String.join(", ", defs) + ")");
        Map<String, String> have = columns(c, name);
        for (Map.Entry<String, String> col : t.entrySet()) {
            if (!col.getKey().isEmpty() && !have.containsKey(col.getKey().toLowerCase())) {
                exec(c, "ALTER TABLE \"" + name + "\" ADD COLUMN \"" + col.getKey() + "\" "
                        + col.getValue().replace("PRIMARY KEY AUTOINCREMENT", "").replace("PRIMARY KEY", ""));
            }
        }
    }

    /** Lower-case column name -> column name, of a table in the given DB. */
    static Map<String, String> columns(Connection c, String table) {
        Map<String, String> cols = new LinkedHashMap<>();
        for (Map<String, Object> r : query(c, "PRAGMA table_info(\"" + table + "\")")) {
            String n = r.get("name").toString();
            cols.put(n.toLowerCase(), n);
        }
        return cols;
    }

    /** Column names of a table in an account's DB (as declared). */
    public synchronized List<String> columns(int uid, String table) {
        return new ArrayList<>(columns(userDb(uid), table).values());
    }

    /**
     * The tables of the download: T_Sync and T_UserRight, then one table per xUtils entity class
     * found on the class path (tables named twice get the union of their columns).
     */
    static synchronized List<Map<String, String>> schema() {
        if (schema != null) return schema;
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        Map<String, String> sync = new LinkedHashMap<>();
        sync.put("", "T_Sync");
        sync.put("id", "TEXT PRIMARY KEY");
        sync.put("ModuleId", "INTEGER");
        sync.put("Version", "INTEGER");
        sync.put("SumVersion", "INTEGER");
        tables.put("t_sync", sync);
        Map<String, String> right = new LinkedHashMap<>();
        right.put("", "T_UserRight");
        right.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        right.put("modelName", "TEXT");
        right.put("modelRight", "TEXT");
        tables.put("t_userright", right);
        int classes = 0;
        for (Class<?> cls : entityClasses()) {
            Annotation table = annotation(cls.getAnnotations(), "org.xutils.db.annotation.Table");
            if (table == null) continue;
            String name = (String) value(table, "name");
            Map<String, String> t = tables.computeIfAbsent(name.toLowerCase(), k -> {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("", name);
                return m;
            });
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
                try {
                    fields.addAll(0, java.util.Arrays.asList(k.getDeclaredFields()));
                } catch (Throwable e) {
                    break;
                }
            }
            // the id column first, as xUtils puts it
            fields.sort((a, b) -> Boolean.compare(!isId(a), !isId(b)));
            for (Field f : fields) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                Annotation col = annotation(f.getAnnotations(), "org.xutils.db.annotation.Column");
                if (col == null) continue;
                String cn = (String) value(col, "name");
                if (containsIgnoreCase(t, cn)) continue;
                String type = dbType(f.getType());
                // an amount the app keeps as text but sums and compares in SQL (AbookDao): numeric
                if (name.equalsIgnoreCase("T_ABOOK") && cn.equalsIgnoreCase("money")) type = "NUMERIC";
                if (Boolean.TRUE.equals(value(col, "isId"))) {
                    boolean autoId = Boolean.TRUE.equals(value(col, "autoGen")) && autoIdType(f.getType());
                    type = autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type + " PRIMARY KEY";
                    if (t.values().stream().anyMatch(v -> v.contains("PRIMARY KEY"))) type = dbType(f.getType());
                } else {
                    String prop = (String) value(col, "property");
                    if (prop != null && !prop.isEmpty()) type += " " + prop;
                    // a primitive field is never NULL in the app's own rows (e.g. db_status 0)
                    else if (f.getType().isPrimitive()) type += " DEFAULT 0";
                }
                t.put(cn, type);
            }
            classes++;
        }
        if (classes == 0) {
            System.err.println("[server] no xUtils entity class found on the class path:"
                    + " the data download holds T_Sync and T_UserRight only");
        }
        schema = new ArrayList<>(tables.values());
        return schema;
    }

    private static boolean isId(Field f) {
        Annotation col = annotation(f.getAnnotations(), "org.xutils.db.annotation.Column");
        return col != null && Boolean.TRUE.equals(value(col, "isId"));
    }

    private static boolean containsIgnoreCase(Map<String, String> t, String col) {
        for (String k : t.keySet()) if (k.equalsIgnoreCase(col)) return true;
        return false;
    }

    private static String dbType(Class<?> t) {
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class
                || Date.class.isAssignableFrom(t) || t == Character.class) return "INTEGER";
        return "TEXT";
    }

    private static boolean autoIdType(Class<?> t) {
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    private static Annotation annotation(Annotation[] all, String type) {
        for (Annotation a : all) if (a.annotationType().getName().equals(type)) return a;
        return null;
    }

    private static Object value(Annotation a, String member) {
        try {
            Method m = a.annotationType().getMethod(member);
            return m.invoke(a);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The classes (nested ones included) of the app's entity and dao packages on the class path. */
    private static List<Class<?>> entityClasses() {
        ClassLoader cl = Store.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        for (String pkg : ENTITY_PACKAGES) {
            try {
                Enumeration<URL> urls = cl.getResources(pkg);
                while (urls.hasMoreElements()) {
                    URL u = urls.nextElement();
                    if ("file".equals(u.getProtocol())) {
                        File[] files = new File(URLDecoder.decode(u.getPath(), StandardCharsets.UTF_8.name())).listFiles();
                        if (files == null) continue;
                        for (File f : files) {
                            if (f.getName().endsWith(".class")) names.add(pkg + "/" + f.getName());
                        }
                    } else if ("jar".equals(u.getProtocol())) {
                        JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String n = e.nextElement().getName();
                            if (n.startsWith(pkg + "/") && n.endsWith(".class") && n.indexOf('/', pkg.length() + 1) < 0) {
                                names.add(n);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                System.err.println("[server] class path scan of " + pkg + ": " + e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
            } catch (Throwable e) {
                // a class whose own dependencies are not on the class path: no table from it
            }
        }
        return classes;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
