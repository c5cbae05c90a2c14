// Stand-in for Firebase Cloud Firestore (not served on Maven Central): stored values, object mapping and ordering.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stored values are null, String, Boolean, Long, Double, Date, DocumentReference, ArrayList and HashMap (String keys).
 * Objects are mapped like Firestore does: public getters (getX / isX) and public fields to write, setters and
 * fields to read, leaving out what carries {@link Exclude}.
 */
final class Values {
    /** What a path lookup gives for a field that is not there. */
    static final Object MISSING = new Object();

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private Values() {
    }

    // ---- writing ----

    static Object encode(Object o) {
        return encode(o, 0);
    }

    private static Object encode(Object o, int depth) {
        if (depth > 500) throw new IllegalArgumentException("Exceeded maximum depth of 500, which likely indicates an object cycle");
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof FieldValue || o instanceof DocumentReference) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // Any other Number, such as Short, Byte or BigDecimal, is stored here as a truncated long,
        // while Firestore's mapper throws for numbers other than int, long, float and double.
        if (o instanceof Number) return ((Number) o).longValue();
        // Here a Character is stored as a one-letter string; Firestore's mapper throws for it and
        // asks for Strings.
        if (o instanceof Character) return o.toString();
        // Here a Date stays a Date; Firestore stores it as a Timestamp, which is what an untyped
        // read then returns.
        if (o instanceof Date) return new Date(((Date) o).getTime());
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            // Here non-string keys become strings through String.valueOf; Firestore's mapper
            // throws for maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put(String.valueOf(e.getKey()), encode(e.getValue(), depth + 1));
            return map;
        }
        // Here any Collection, such as a Set, is stored as a list; Firestore's mapper accepts only
        // Lists and throws for other collections.
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) o) list.add(encode(element, depth + 1));
            return list;
        }
        if (o.getClass().isArray()) throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        return bean(o.getClass()).encode(o, depth);
    }

    /** The fields a set() stores: the data encoded, with sentinels resolved as if nothing was stored before. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> set(Object data) {
        Object encoded = encode(data);
        if (!(encoded instanceof Map)) throw new IllegalArgumentException("Invalid data: a document must be a Map or an object, not " + data);
        return (Map<String, Object>) resolve(encoded, null);
    }

    /** The fields an update() stores: a copy of the old ones with each (dotted) field path set to its value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> update(Map<String, Object> old, String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) throw new IllegalArgumentException("Missing value in call to update(): fields and values must come in pairs");
        Map<String, Object> doc = (Map<String, Object>) copy(old);
        for (int i = -2; i < moreFieldsAndValues.length; i += 2) {
            String path = i < 0 ? field : String.valueOf(moreFieldsAndValues[i]);
            Object encoded = encode(i < 0 ? value : moreFieldsAndValues[i + 1]);
            String[] segments = path.split("\\.");
            Map<String, Object> parent = doc;
            for (int s = 0; s < segments.length - 1; s++) {
                Object child = parent.get(segments[s]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    parent.put(segments[s], child);
                }
                parent = (Map<String, Object>) child;
            }
            String last = segments[segments.length - 1];
            Object resolved = resolve(encoded, parent.get(last));
            if (resolved == FieldValue.DELETED) parent.remove(last);
            else parent.put(last, resolved);
        }
        return doc;
    }

    private static Object resolve(Object value, Object previous) {
        if (value instanceof FieldValue) return ((FieldValue) value).apply(previous);
        // A sentinel inside a list is kept as it is, because only maps are walked; Firestore
        // throws for FieldValue sentinels inside arrays.
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object old = previous instanceof Map ? ((Map<?, ?>) previous).get(e.getKey()) : null;
            Object resolved = resolve(e.getValue(), old);
            // Here a delete() sentinel in set() data, or nested below the top level of update()
            // data, just drops the key. Firestore throws in both cases, for set() whenever merge
            // is not used.
            if (resolved != FieldValue.DELETED) map.put((String) e.getKey(), resolved);
        }
        return map;
    }

    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(fromJson(element));
            return list;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        return number.contains(".") || number.contains("e") || number.contains("E") ? (Object) p.getAsDouble() : (Object) p.getAsLong();
    }

    // ---- reading ----

    /** A deep copy of a stored value, so that callers can't change the store. */
    static Object copy(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) v) list.add(copy(element));
            return list;
        }
        if (v instanceof Date) return new Date(((Date) v).getTime());
        return v;
    }

    /** The value at a dotted field path, or MISSING. */
    static Object get(Map<String, Object> data, String path) {
        Object v = data;
        for (String segment : path.split("\\.")) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(segment)) return MISSING;
            v = ((Map<?, ?>) v).get(segment);
        }
        return v;
    }

    static Object decode(Object v, Type type) {
        Class<?> raw = raw(type);
        if (v == null) return null;
        if (raw == Object.class) return copy(v);
        if (raw == String.class && v instanceof String) return v;
        if ((raw == Boolean.class || raw == boolean.class) && v instanceof Boolean) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            // Here out-of-range values wrap, so 3000000000 becomes -1294967296; Firestore throws
            // when a number is outside the 32-bit range.
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            if (raw == Short.class || raw == short.class) return n.shortValue();
            if (raw == Byte.class || raw == byte.class) return n.byteValue();
            if (raw == Number.class) return n;
        }
        if (raw == Date.class && v instanceof Date) return new Date(((Date) v).getTime());
        if (raw.isEnum() && v instanceof String) return enumValue(raw, (String) v);
        if (raw == DocumentReference.class && v instanceof DocumentReference) return v;
        if (Collection.class.isAssignableFrom(raw) && v instanceof List) {
            Collection<Object> out = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object element : (List<?>) v) out.add(decode(element, typeArgument(type, 0)));
            return out;
        }
        if (Map.class.isAssignableFrom(raw) && v instanceof Map) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) out.put((String) e.getKey(), decode(e.getValue(), typeArgument(type, 1)));
            return out;
        }
        if (v instanceof Map && !raw.isPrimitive() && !raw.isInterface() && !raw.getName().startsWith("java.")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) v;
            return bean(raw).decode(map);
        }
        throw new RuntimeException("Could not deserialize object. Can't convert " + v.getClass().getName() + " to " + raw.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> raw, String name) {
        return Enum.valueOf((Class) raw, name);
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return raw(((TypeVariable<?>) type).getBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    // ---- ordering (Firestore's order of types: null, boolean, number, date, string, reference, array, map) ----

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        if (v instanceof Map) return 7;
        return 8;
    }

    static boolean sameType(Object a, Object b) {
        return rank(a) == rank(b);
    }

    static boolean equal(Object a, Object b) {
        return rank(a) == 8 || rank(b) == 8 ? a.equals(b) : compare(a, b) == 0;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
                // Double.compare puts NaN above every number and -0.0 below 0.0. Firestore orders
                // NaN before all other numbers and treats -0.0 as equal to 0.0.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).path.compareTo(((DocumentReference) b).path);
            case 6:
                return compareLists((List<?>) a, (List<?>) b);
            case 7:
                // Here all keys are compared before any value, so {a:2} sorts before {a:1, b:5},
                // because keys [a] come before [a, b]. Firestore compares entry by entry, key then
                // value, and puts {a:1, b:5} first because 1 < 2.
                Map<?, ?> ma = new TreeMap<>((Map<?, ?>) a), mb = new TreeMap<>((Map<?, ?>) b);
                int c = compareLists(new ArrayList<>(ma.keySet()), new ArrayList<>(mb.keySet()));
                return c != 0 ? c : compareLists(new ArrayList<>(ma.values()), new ArrayList<>(mb.values()));
            default:
                return 0;
        }
    }

    private static int compareLists(List<?> a, List<?> b) {
        Iterator<?> ia = a.iterator(), ib = b.iterator();
        while (ia.hasNext() && ib.hasNext()) {
            int c = compare(ia.next(), ib.next());
            if (c != 0) return c;
        }
        return Boolean.compare(ia.hasNext(), ib.hasNext());
    }

    // ---- object mapping ----

    private static Bean bean(Class<?> cls) {
        Bean bean = BEANS.get(cls);
        if (bean == null) {
            bean = new Bean(cls);
            BEANS.put(cls, bean);
        }
        return bean;
    }

    /** "getUserName" -> "userName", "isP" -> "p", "getURL" -> "url". */
    private static String propertyName(String methodName) {
        int prefix = methodName.startsWith("is") ? 2 : 3;
        char[] chars = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static final class Bean {
        final Class<?> cls;
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();

        Bean(Class<?> cls) {
            this.cls = cls;
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                        || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) continue;
                String name = m.getName();
                int params = m.getParameterTypes().length;
                if (params == 0 && m.getReturnType() != void.class
                        && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)) {
                    if (!getters.containsKey(propertyName(name))) getters.put(propertyName(name), m);
                } else if (params == 1 && name.startsWith("set") && name.length() > 3) {
                    if (!setters.containsKey(propertyName(name))) setters.put(propertyName(name), m);
                }
            }
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Exclude.class) || fields.containsKey(f.getName())) continue;
                    if (Modifier.isPublic(mod) || getters.containsKey(f.getName()) || setters.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
        }

        Map<String, Object> encode(Object o, int depth) {
            Map<String, Object> map = new HashMap<>();
            try {
                for (Map.Entry<String, Method> getter : getters.entrySet()) {
                    map.put(getter.getKey(), Values.encode(getter.getValue().invoke(o), depth + 1));
                }
                for (Map.Entry<String, Field> field : fields.entrySet()) {
                    if (!map.containsKey(field.getKey()) && Modifier.isPublic(field.getValue().getModifiers())) {
                        map.put(field.getKey(), Values.encode(field.getValue().get(o), depth + 1));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + cls.getName(), e);
            }
            return map;
        }

        Object decode(Map<String, Object> map) {
            try {
                Constructor<?> constructor;
                try {
                    constructor = cls.getDeclaredConstructor();
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Could not deserialize object. Class " + cls.getName() + " does not define a no-argument constructor.");
                }
                constructor.setAccessible(true);
                Object o = constructor.newInstance();
                // Here a stored field with no matching setter or field on the class is dropped
                // silently; Firestore logs a warning for each such property.
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    Method setter = setters.get(e.getKey());
                    Field field = fields.get(e.getKey());
                    if (setter != null) {
                        Object value = Values.decode(e.getValue(), setter.getGenericParameterTypes()[0]);
                        if (value != null || !setter.getParameterTypes()[0].isPrimitive()) setter.invoke(o, value);
                    } else if (field != null && !Modifier.isFinal(field.getModifiers())) {
                        Object value = Values.decode(e.getValue(), field.getGenericType());
                        if (value != null || !field.getType().isPrimitive()) field.set(o, value);
                    }
                }
                return o;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not deserialize object of class " + cls.getName(), e);
            }
        }
    }
}
