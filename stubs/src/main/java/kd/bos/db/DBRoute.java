// Stand-in for the platform's database route: names a logical database; every route reaches the same H2 database here.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute meta = new DBRoute("sys.meta");
    public static final DBRoute basedata = new DBRoute("sys");
    public static final DBRoute log = new DBRoute("log");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
