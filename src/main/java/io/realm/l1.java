package io.realm;

import app.model.Charge;
import app.model.Subscription;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Proxy for Subscription. Each accessor reads or writes the bound row through the column keys in
 * n, so reads and writes go to that row rather than to the fields of the Subscription base class.
 */
public class l1 extends Subscription implements m1, io.realm.internal.n {

    private static final OsObjectSchemaInfo p = v1();
    private a n;
    private u<Subscription> o;

    /**
     * Column keys for the thirteen Subscription fields, found by field name, plus e, which the
     * object builder in s1 receives.
     */
    static final class a extends io.realm.internal.c {
        long f;
        long g;
        long h;
        long i;
        long j;
        long k;
        long l;
        long m;
        long n;
        long o;
        long p;
        long q;
        long r;
        long e;

        a(OsSchemaInfo schemaInfo) {
            // The 13 must equal the number of columns looked up below and declared in v1.
            super(13);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.b("Subscription");
            f = a("canUpdate", "canUpdate", objectSchemaInfo);
            g = a("canceledAt", "canceledAt", objectSchemaInfo);
            h = a("cantUpdateExplain", "cantUpdateExplain", objectSchemaInfo);
            i = a("formulaId", "formulaId", objectSchemaInfo);
            j = a("formulaName", "formulaName", objectSchemaInfo);
            k = a("formulaPrice", "formulaPrice", objectSchemaInfo);
            l = a("gazettePeriodicity", "gazettePeriodicity", objectSchemaInfo);
            m = a("managerId", "managerId", objectSchemaInfo);
            n = a("nextGazette", "nextGazette", objectSchemaInfo);
            o = a("nextPayment", "nextPayment", objectSchemaInfo);
            p = a("postCountLimit", "postCountLimit", objectSchemaInfo);
            q = a("updateToFormula", "updateToFormula", objectSchemaInfo);
            r = a("kitty", "kitty", objectSchemaInfo);
            this.e = objectSchemaInfo.c();
        }

        @Override
        protected final void b(io.realm.internal.c rawSrc, io.realm.internal.c rawDst) {
            a src = (a) rawSrc;
            a dst = (a) rawDst;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
            dst.i = src.i;
            dst.j = src.j;
            dst.k = src.k;
            dst.l = src.l;
            dst.m = src.m;
            dst.n = src.n;
            dst.o = src.o;
            dst.p = src.p;
            dst.q = src.q;
            dst.r = src.r;
            dst.e = src.e;
        }
    }

    l1() {
        o.k();
    }

    // Binds the column info and proxy state taken from the current object context.
    @Override
    public void V0() {
        // Binding happens once. Later calls keep the first column info and state.
        if (o != null) {
            return;
        }
        final io.realm.a.e_2 context = io.realm.a.l.get();
        this.n = (a) context.c();
        this.o = new u<>(this);
        o.m(context.e());
        o.n(context.f());
        o.j(context.b());
        o.l(context.d());
    }

    @Override
    public Charge y0() {
        o.e().d();
        // Returns null, without touching the link target, when h holds for the kitty column.
        if (o.f().h(n.r)) {
            return null;
        }
        return o.e().K(Charge.class, o.f().n(n.r), false, Collections.<String>emptyList());
    }

    public void y1(Charge value) {
        if (o.g()) {
            // Skips the write when o.c() is false or when "kitty" is listed in o.d().
            if (!o.c() || o.d().contains("kitty")) {
                return;
            }
            // The cast below needs an io.realm.internal.n, so a value failing d0.Z0 is replaced by
            // what g0 returns before its row key is read.
            if (value != null && !d0.Z0(value)) {
                value = ((v) o.e()).g0(value);
            }
            io.realm.internal.p row = o.f();
            if (value == null) {
                row.B(n.r);
            } else {
                o.b(value);
                row.g().F(n.r, row.d(),
                    ((io.realm.internal.n)value).t0().f().d(), true);
            }
        } else {
            o.e().d();
            if (value == null) {
                o.f().B(n.r);
            } else {
                o.b(value);
                o.f().r(n.r,
                    ((io.realm.internal.n)value).t0().f().d());
            }
        }
    }

    public static Subscription s1(v realm, a columnInfo, Subscription newObject, boolean update, Map<b0, io.realm.internal.n> cache, Set<l_2> imports) {
        // An object already copied in this pass is returned again, so shared references stay
        // shared.
        io.realm.internal.n cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Subscription) cachedRealmObject;
        }

        Table table = realm.r0(Subscription.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, imports);
        // Only the scalar columns go through the builder. The kitty link is set after the row
        // exists.
        builder.b(columnInfo.f, newObject.B());
        builder.E(columnInfo.g, newObject.w());
        builder.E(columnInfo.h, newObject.g0());
        builder.d(columnInfo.i, newObject.X());
        builder.E(columnInfo.j, newObject.T0());
        builder.c(columnInfo.k, newObject.O());
        builder.c(columnInfo.l, newObject.A());
        builder.d(columnInfo.m, newObject.M0());
        builder.E(columnInfo.n, newObject.k());
        builder.E(columnInfo.o, newObject.p0());
        builder.c(columnInfo.p, newObject.z0());
        builder.E(columnInfo.q, newObject.z());

        l1 realmObjectCopy = x1(realm, builder.K());
        // Cached before kitty is copied, so a nested copy that reaches newObject again gets this
        // copy and does not recurse.
        cache.put(newObject, realmObjectCopy);

        Charge kittyObj = newObject.y0();
        if (kittyObj == null) {
            realmObjectCopy.y1(null);
        } else {
            Charge cacheKitty = (Charge) cache.get(kittyObj);
            if (cacheKitty != null) {
                realmObjectCopy.y1(cacheKitty);
            } else {
                x0.a kittyColumnInfo = (x0.a) realm.X().e(Charge.class);
                realmObjectCopy.y1(x0.e1(realm, kittyColumnInfo, kittyObj, update, cache, imports));
            }
        }
        return realmObjectCopy;
    }

    public static Subscription t1(v realm, a columnInfo, Subscription object, boolean update, Map<b0, io.realm.internal.n> cache, Set<l_2> imports) {
        if (object instanceof io.realm.internal.n) {
            io.realm.internal.n objProxy = (io.realm.internal.n) object;
            if (objProxy.t0().e() != null) {
                io.realm.a otherRealm = objProxy.t0().e();
                // Objects from a different realm.e are refused, not copied.
                if (otherRealm.e != realm.e) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                // An object already managed by a realm with the same W() is returned unchanged.
                if (otherRealm.W().equals(realm.W())) {
                    return object;
                }
            }
        }
        io.realm.a.e_2 objectContext = io.realm.a.l.get();
        io.realm.internal.n cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Subscription) cachedRealmObject;
        } else {
            return s1(realm, columnInfo, object, update, cache, imports);
        }
    }

    public static a u1(OsSchemaInfo osSchemaInfo) {
        return new a(osSchemaInfo);
    }

    public static OsObjectSchemaInfo w1() {
        return p;
    }

    private static OsObjectSchemaInfo v1() {
        // Declares 13 properties, matching the count in a. The last flag is true only for
        // canUpdate, formulaName and managerId. Those are the fields whose getters return
        // primitives or a string the setter never stores as null.
        OsObjectSchemaInfo.b builder = new OsObjectSchemaInfo.b("Subscription", 13, 0);
        builder.b("canUpdate", RealmFieldType.BOOLEAN, false, false, true);
        builder.b("canceledAt", RealmFieldType.STRING, false, false, false);
        builder.b("cantUpdateExplain", RealmFieldType.STRING, false, false, false);
        builder.b("formulaId", RealmFieldType.INTEGER, false, false, false);
        builder.b("formulaName", RealmFieldType.STRING, false, false, true);
        builder.b("formulaPrice", RealmFieldType.INTEGER, false, false, false);
        builder.b("gazettePeriodicity", RealmFieldType.INTEGER, false, false, false);
        builder.b("managerId", RealmFieldType.INTEGER, false, false, true);
        builder.b("nextGazette", RealmFieldType.STRING, false, false, false);
        builder.b("nextPayment", RealmFieldType.STRING, false, false, false);
        builder.b("postCountLimit", RealmFieldType.INTEGER, false, false, false);
        builder.b("updateToFormula", RealmFieldType.STRING, false, false, false);
        // kitty is a link to the class named "Kitty", read back as Charge.
        builder.a("kitty", RealmFieldType.OBJECT, "Kitty");
        return builder.c();
    }

    // Creates a proxy bound to the given row through the shared object context.
    @SuppressWarnings("cast")
    private static l1 x1(io.realm.a realmContext, io.realm.internal.p row) {
        final io.realm.a.e_2 objectContext = io.realm.a.l.get();
        // The context is set before the proxy is constructed, and objectContext.a() runs only
        // after construction.
        objectContext.g(
            realmContext,
            row,
            realmContext.X().e(Subscription.class),
            false,
            Collections.<String> emptyList()
        );
        l1 obj = new l1();
        objectContext.a();
        return obj;
    }

    @Override
    @SuppressWarnings("cast")
    public java.lang.Long X() {
        o.e().d();
        if (!o.f().y(n.i)) {
            return o.f().p(n.i);
        }
        return null;
    }

    @Override
    public Integer O() {
        o.e().d();
        if (!o.f().y(n.k)) {
            // Narrowing from long keeps only the low 32 bits. A stored 4294967297 reads back as 1.
            return (int) o.f().p(n.k);
        }
        return null;
    }

    @Override
    public long M0() {
        o.e().d();
        // managerId is a required column, so it has no null check.
        return (long) o.f().p(n.m);
    }

    @Override
    public String T0() {
        o.e().d();
        return o.f().q(n.j);
    }

    @Override
    public String p0() {
        o.e().d();
        return o.f().q(n.o);
    }

    @Override
    public u<?> t0() {
        return o;
    }

    @Override
    public void n1(Long values) {
        if (o.g()) {
            if (!o.c()) {
                return;
            }
            io.realm.internal.p row = o.f();
            if (values == null) {
                // This branch writes through the table at row.d(), not through the row itself. The
                // true flag is passed on every write of this kind.
                row.g().H(n.i, row.d(), true);
            } else {
                row.g().G(n.i, row.d(),
                    values, true);
            }
        } else  {
            o.e().d();
            if (values == null) {
                o.f().i(n.i);
            } else {
                // Unboxes and widens the Integer or Long. A null value clears the column instead.
                o.f().u(n.i, (long)
                    values);
            }
        }
    }

    @Override
    public Integer A() {
        o.e().d();
        if (!o.f().y(n.l)) {
            return (int) o.f().p(n.l);
        }
        return null;
    }

    @Override
    public String g0() {
        o.e().d();
        return o.f().q(n.h);
    }

    @Override
    public Integer z0() {
        o.e().d();
        if (!o.f().y(n.p)) {
            return (int) o.f().p(n.p);
        }
        return null;
    }

    @Override
    public boolean B() {
        o.e().d();
        return o.f().m(n.f);
    }

    @Override
    public String k() {
        o.e().d();
        return o.f().q(n.n);
    }

    @Override
    public String z() {
        o.e().d();
        return o.f().q(n.q);
    }

    @Override
    public String w() {
        o.e().d();
        return o.f().q(n.g);
    }

    @Override
    public void o1(String value) {
        if (o.g()) {
            if (!o.c()) {
                return;
            }
            io.realm.internal.p row = o.f();
            if (value == null) {
                // formulaName is required. Null is rejected in both branches before any write.
                throw new IllegalArgumentException("Trying to set non-nullable field 'formulaName' to null.");
            }
            row.g().I(n.j, row.d(), value, true);
        } else  {
            o.e().d();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'formulaName' to null.");
            }
            o.f().e(n.j, value);
        }
    }

    @Override
    public void p1(Integer values) {
        if (o.g()) {
            if (!o.c()) {
                return;
            }
            io.realm.internal.p row = o.f();
            if (values == null) {
                row.g().H(n.k, row.d(), true);
            } else {
                row.g().G(n.k, row.d(),
                    values, true);
            }
        } else  {
            o.e().d();
            if (values == null) {
                o.f().i(n.k);
            } else {
                o.f().u(n.k, (long)
                    values);
            }
        }
    }

    @Override
    public void q1(Integer values) {
        if (o.g()) {
            if (!o.c()) {
                return;
            }
            io.realm.internal.p row = o.f();
            if (values == null) {
                row.g().H(n.l, row.d(), true);
            } else {
                row.g().G(n.l, row.d(),
                    values, true);
            }
        } else  {
            o.e().d();
            if (values == null) {
                o.f().i(n.l);
            } else {
                o.f().u(n.l, (long)
                    values);
            }
        }
    }

    @Override
    public void r1(Integer values) {
        if (o.g()) {
            if (!o.c()) {
                return;
            }
            io.realm.internal.p row = o.f();
            if (values == null) {
                row.g().H(n.p, row.d(), true);
            } else {
                row.g().G(n.p, row.d(),
                    values, true);
            }
        } else  {
            o.e().d();
            if (values == null) {
                o.f().i(n.p);
            } else {
                o.f().u(n.p, (long)
                    values);
            }
        }
    }


    @Override
    @SuppressWarnings("cast")
    public String toString() {
        // An object failing d0.b1 is never read, so no accessor runs on it.
        if (!d0.b1(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Subscription = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("canUpdate");
        stringBuilder.append(":");
        stringBuilder.append(B());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("canceledAt");
        stringBuilder.append(":");
        stringBuilder.append(w() != null ? w() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("cantUpdateExplain");
        stringBuilder.append(":");
        stringBuilder.append(g0() != null ? g0() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("formulaId");
        stringBuilder.append(":");
        stringBuilder.append(X() != null ? X() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("formulaName");
        stringBuilder.append(":");
        stringBuilder.append(T0());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("formulaPrice");
        stringBuilder.append(":");
        stringBuilder.append(O() != null ? O() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("gazettePeriodicity");
        stringBuilder.append(":");
        stringBuilder.append(A() != null ? A() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("managerId");
        stringBuilder.append(":");
        stringBuilder.append(M0());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("nextGazette");
        stringBuilder.append(":");
        stringBuilder.append(k() != null ? k() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("nextPayment");
        stringBuilder.append(":");
        stringBuilder.append(p0() != null ? p0() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("postCountLimit");
        stringBuilder.append(":");
        stringBuilder.append(z0() != null ? z0() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("updateToFormula");
        stringBuilder.append(":");
        stringBuilder.append(z() != null ? z() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("kitty");
        stringBuilder.append(":");
        // kitty prints only the word Kitty or null, never the linked object's own fields.
        stringBuilder.append(y0() != null ? "Kitty" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hash and equality both use realm name, table name and row key. Change them together.
        String realmName = o.e().W();
        String tableName = o.f().g().r();
        long rowIndex = o.f().d();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high 32 bits into the low ones. Row key 0x100000002 gives 0x100000003, which
        // casts to 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an exact l1 can be equal. Subclasses and plain Subscription objects never match.
        if (o == null || l1.class != o.getClass()) return false;

        l1 aSubscription = (l1)o;

        String realmName = this.o.e().W();
        String otherRealmName = aSubscription.o.e().W();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = this.o.f().g().r();
        String otherTableName = aSubscription.o.f().g().r();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two proxies on the same row of the same table and realm are equal even when they are
        // distinct instances.
        if (this.o.f().d() != aSubscription.o.f().d()) return false;

        return true;
    }
}
