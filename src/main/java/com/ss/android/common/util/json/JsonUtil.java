/*
 * Converts between JSONObject/JSONArray values and Java objects by reflection over fields
 * annotated with KeyName, walking each class and its superclasses. Reading goes from
 * extractObjectFromJson, which builds an instance, into updateObjectFromJson, which sends each
 * field to parseValue, extractArrayFromJson or extractListFromJson; these recurse through
 * extractFromJsonArray and extractObjectFromJson for nested objects. Writing goes through toJson,
 * which recurses over arrays, lists and annotated fields. Two pieces of static state are shared by
 * every call: a per-class reflection cache, used only for classes annotated with CacheMember, and
 * an optional instance factory. Objects can take over single fields through JsonSerializable and
 * get a JsonParseListener callback after reading.
 */
package com.ss.android.common.util.json;

import com.bytedance.common.utility.StringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Consulted by extractObjectFromJson only when the class has no usable createInstanceForJson
     * method; it may return null to fall back to the no-arg constructor.
     */
    private static IJsonInstanceFactory sJsonInstanceFactory;

    /**
     * Holds one entry per class ever looked up; classes without CacheMember map to the shared
     * ClassInfo.NOT_USE_CACHE sentinel, so they are still stored here but their fields and factory
     * method are looked up again on each call.
     */
    private static HashMap<Class<?>, ClassInfo> sCacheSerializableFields = new HashMap<Class<?>, JsonUtil.ClassInfo>();

    /**
     * Same as the three-argument form with the parse listener enabled.
     */
    public static void updateObjectFromJson(JSONObject originJson, Object targetValue) {
        updateObjectFromJson(originJson, targetValue, true);
    }

    /**
     * 使用给定的JSONObject去更新给定对象中带有KeyName注解的字段
     *
     * @param originJson
     * @param targetValue
     * @param callParseListener whether to call JsonParseListener#onFinishParse after parsing
     */
    public static void updateObjectFromJson(JSONObject originJson, Object targetValue, boolean callParseListener) {
        // Either argument null makes this a no-op, and no listener is called.
        if (originJson == null || targetValue == null) {
            return;
        }
        boolean isInterface = canCast(targetValue.getClass(), JsonSerializable.class);
        JsonSerializable specicalJSON = null;
        JsonParseListener parseListener = null;
        if (isInterface) {
            specicalJSON = (JsonSerializable) targetValue;
        }
        if (canCast(targetValue.getClass(), JsonParseListener.class)) {
            parseListener = (JsonParseListener) targetValue;
        }
        // Subclass fields come before superclass fields, so a key used in both is read into both
        // fields.
        List<MyField> allSerializableField = getAllSerializableField(targetValue.getClass());

        // The listener still fires when the class has no annotated fields, so callbacks don't
        // depend on the field list.
        if (allSerializableField == null || allSerializableField.size() == 0) {
            // Nothing to parse, call callback directly.
            if (parseListener != null && callParseListener) {
                parseListener.onFinishParse(originJson);
            }
            return;
        }
        int size = allSerializableField.size();
        for (int i = 0; i < size; i++) {
            MyField claField = allSerializableField.get(i);
            String keyName = claField.keyName;
            Class<?> keyType = claField.keyType;
            // A key absent from the JSON leaves the field at its current value; only keys present
            // are overwritten.
            if (!originJson.has(keyName)) {
                continue;
            }
            if (StringUtils.isEmpty(keyName)) {
                continue;
            }

            // When parseSpecialField returns true the object has set the field itself and the
            // default conversion is skipped; false falls through to the generic path.
            if (specicalJSON != null) {
                boolean deserializeResult = specicalJSON.parseSpecialField(keyName, claField.realField, originJson);
                if (deserializeResult) {
                    continue;
                }
            }

            try {
                Object parseValue = null;
                // The declared type, or the KeyType override, picks the converter: arrays and List
                // subtypes need element-wise handling, everything else is read as one value.
                if (keyType.isArray()) {
                    parseValue = extractArrayFromJson(originJson.optJSONArray(keyName), keyType);
                } else if (canCast(keyType, List.class)) {
                    parseValue = extractListFromJson(originJson.optJSONArray(keyName), keyType, claField);
                } else {
                    parseValue = parseValue(keyName, keyType, originJson);
                }
                // Converters return null for an empty or unusable array, list or nested object,
                // which leaves the field untouched rather than clearing it; primitive types never
                // come back null, so a present but non-numeric value for an int field sets it to
                // 0.
                if (parseValue != null) {
                    setValue(claField.realField, keyType, parseValue, targetValue);
                }
            } catch (Exception e) {
                // Any reflection or conversion failure is rethrown unchecked, and fields already
                // set before the failure keep their new values.
                throw new RuntimeException(e);
            }
        }

        // Runs after every field has been processed, so the listener sees the fully populated
        // object.
        if (parseListener != null && callParseListener) {
            parseListener.onFinishParse(originJson);
        }

    }

    /**
     * Get a Object match the class of receiver, which will first try to find the
     * static method of receiver class from named <b>createInstanceForJson</b>, if
     * there is none, try to use the default constructor then update with JSONObject.
     *
     * @param json            The JSONObject to parse
     * @param objClass        To detect which class to parse. This param is important, because it will
     *                        not only use
     *                        to judge which class to parse, also which field should be parsed.
     * @return A new object of type objClass, or null if json or objClass is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T extractObjectFromJson(JSONObject json, Class<T> objClass) {
        // Null input yields null instead of an exception.
        if (json == null || objClass == null) {
            return null;
        }
        try {
            Object result = null;
            Method method = null;
            ClassInfo cacheClassInfo = getCacheClassInfo(objClass);
            // The createInstanceForJson lookup runs once per cached class; for NOT_USE_CACHE the
            // bit is never set, so the reflective lookup repeats on every call.
            if ((cacheClassInfo.mask & ClassInfo.HAVE_INIT_CONTRUCTOR_METHOD) == 0) {
                try {
                    method = objClass.getMethod("createInstanceForJson", JSONObject.class);
                } catch (Exception e) {
                    // Ignore, may be no method.
                }
                if (method != null) {
                    int modifiers = method.getModifiers();
                    // The factory method counts only if it is public and static and returns
                    // objClass or a subtype of it; any other match is discarded as if absent.
                    if (!canCast(method.getReturnType(), objClass) || !Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                        method = null;
                    }
                }

                // The sentinel is shared by all uncached classes, so nothing is written to it; a
                // stored null method is also cached, so a class without the method skips the
                // lookup next time.
                if (cacheClassInfo != ClassInfo.NOT_USE_CACHE) {
                    synchronized (cacheClassInfo) {
                        cacheClassInfo.contructorMethod = method;
                        cacheClassInfo.mask = cacheClassInfo.mask | ClassInfo.HAVE_INIT_CONTRUCTOR_METHOD;
                    }
                }
            } else {
                method = cacheClassInfo.contructorMethod;
            }

            // Creation order is the static factory method, then the global instance factory, then
            // the public no-arg constructor.
            if (method == null) {
                if (sJsonInstanceFactory != null) {
                    result = sJsonInstanceFactory.newInstance(objClass, json);
                }
                if (result == null) {
                    result = objClass.newInstance();
                }
            } else {
                result = method.invoke(null, json);
            }
            // Annotated fields are filled from the same JSON even when createInstanceForJson built
            // the object, so that method only needs to choose or construct the instance; if it
            // returns null, the update does nothing and null is returned.
            updateObjectFromJson(json, result);
            return (T) result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Parse the JSONArray to a List<T>
     *
     * @param json
     * @param listClass Which class to parse
     * @return A List contain all of parsed Objects. If jsonArray's size is 0,
     *         return null.
     */
    public static <T> List<T> extractFromJsonArray(JSONArray json, Class<T> listClass) {

        // An empty array returns null, not an empty list.
        if (json == null || listClass == null || json.length() == 0) {
            return null;
        }
        int length = json.length();
        List<T> result = new ArrayList<T>(length);

        // Elements that convert to null are dropped, so the result can be shorter than the array:
        // for a Foo class, an array of two JSON objects and one number yields two items.
        for (int i = 0; i < length; i++) {
            @SuppressWarnings("unchecked")
            T addItem = (T) extractFromJsonArray(listClass, json, i);
            if (addItem != null) {
                result.add(addItem);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void setValue(Field f, Class<?> type, Object value, Object targetV)
            throws Exception {
        // The setter is chosen by the KeyType value, not by the field's declared type, and the
        // boxed value is unboxed before the typed set call.
        if (type == int.class || type == Integer.class) {
            f.setInt(targetV, (Integer) value);
        } else if (type == long.class || type == Long.class) {
            f.setLong(targetV, (Long) value);
        } else if (type == float.class || type == Float.class) {
            f.setFloat(targetV, (Float) value);
        } else if (type == double.class || type == Double.class) {
            f.setDouble(targetV, (Double) value);
        } else if (type == boolean.class || type == Boolean.class) {
            f.setBoolean(targetV, (Boolean) value);
        } else if (type == char.class || type == Character.class) {
            f.setChar(targetV, (Character) value);
        } else if (type == short.class || type == Short.class) {
            f.setShort(targetV, (Short) value);
        } else if (type == byte.class || type == Byte.class) {
            f.setByte(targetV, (Byte) value);
        } else {
            f.set(targetV, value);
        }
    }

    /**
     * A null obj gives "" because toJson returns an empty string for null.
     */
    public static String toJsonString(Object obj) {
        Object json = toJson(obj);
        if (json != null)
            return json.toString();
        else
            return null;
    }

    /**
     * Reads the value of keyName from jsonObject as the given type.
     *
     * @param keyName
     * @param type
     * @param jsonObject
     * @return
     */
    @SuppressWarnings("unchecked")
    private static Object parseValue(String keyName, Class<?> type, JSONObject jsonObject) {
        try {
            // Keys are known to exist here, so the 0 defaults only apply when the value can't be
            // read as a number.
            if (type == int.class || type == Integer.class) {
                return jsonObject.optInt(keyName, 0);
            } else if (type == long.class || type == Long.class) {
                return jsonObject.optLong(keyName, 0L);
            } else if (type == float.class || type == Float.class) {
                // Floats are read as doubles and narrowed, so precision beyond float is lost.
                return (float) jsonObject.optDouble(keyName, 0.0);
            } else if (type == double.class || type == Double.class) {
                return jsonObject.optDouble(keyName, 0.0);
            } else if (type == boolean.class || type == Boolean.class) {

                return optJsonBoolean(keyName, jsonObject);

            } else if (type == char.class || type == Character.class) {
                // Char, short and byte come from the int value by narrowing cast: 65 becomes 'A',
                // and 300 as a byte becomes 44.
                return (char) jsonObject.optInt(keyName, 0);
            } else if (type == short.class || type == Short.class) {
                return (short) jsonObject.optInt(keyName, 0);
            } else if (type == byte.class || type == Byte.class) {
                return (byte) jsonObject.optInt(keyName, 0);
            } else if (type == String.class) {
                return jsonObject.optString(keyName);
            } else if (type == JSONObject.class) {
                return jsonObject.optJSONObject(keyName);
            } else if (type == JSONArray.class) {
                return jsonObject.optJSONArray(keyName);
            } else {
                // Any other type is treated as a nested object; a value that is not a JSON object
                // gives null from optJSONObject, and extractObjectFromJson then returns null.
                JSONObject obj = jsonObject.optJSONObject(keyName);
                return extractObjectFromJson(obj, (Class<Object>) type);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object extractArrayFromJson(JSONArray jsonArray, Class<?> array) {
        if (jsonArray == null) {
            return null;
        }
        // The element type is the array's component type, so int[] is filled with int values and
        // Foo[] with Foo objects.
        Class<?> componentType = array.getComponentType();
        int length = jsonArray.length();

        ArrayList<Object> data = new ArrayList<Object>();
        for (int i = 0; i < length; i++) {
            // Null and unconvertible entries are skipped and the rest are packed together, so [1,
            // null, 2] into an int[] gives a two-element array.
            if (jsonArray.opt(i) != null) {
                Object extractItem = extractFromJsonArray(componentType, jsonArray, i);
                if (extractItem != null) {
                    data.add(extractItem);
                }

            }
        }
        // An array with no usable elements returns null so the caller leaves the field unchanged.
        if (data.size() == 0) {
            return null;
        }
        // Array.set unwraps boxed values when the component type is primitive, so collected
        // Integer values can fill an int[].
        Object result = Array.newInstance(componentType, data.size());

        for (int i = 0; i < data.size(); i++) {
            Array.set(result, i, data.get(i));
        }
        return result;
    }

    /**
     * Extract List from jsonArray
     *
     * @param jsonArray
     * @param list      the List type, such as ArrayList. If
     *                  the type is abstract, just use ArrayList.
     * @param claField  the field the list is parsed for
     * @return the parsed list, or null if it is empty
     */
    @SuppressWarnings("unchecked")
    private static Object extractListFromJson(JSONArray jsonArray, Class<?> list, MyField claField) {
        List<Object> result = null;
        // An abstract or interface list type such as List itself is filled as an ArrayList; a
        // concrete type needs a public no-arg constructor.
        if (Modifier.isAbstract(list.getModifiers())) {
            // The argument is abstract class or interface, use default
            // implement
            result = new ArrayList<Object>();
        } else {
            // if List != interface ,use its method.
            try {
                result = (List<Object>) list.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException(
                        "You must provide a public access Contructor without params",
                        e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(
                        "You must provide a public access Contructor without params",
                        e);
            }
        }

        // An explicit ListItemType annotation wins over the generic parameter of the field's
        // declared type.
        Type listItemType = claField.listItemType;
        if (listItemType == null) {
            Type type = claField.realField.getGenericType();
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type[] typeParams = pt.getActualTypeArguments();
                if (typeParams.length > 0) {
                    listItemType = typeParams[0];
                }
            }
        }
        // Only a plain, non-list element class is supported; nested lists, parameterized, array,
        // type-variable and wildcard element types throw so the owning class has to handle the
        // field in parseSpecialField.
        if ((listItemType instanceof Class<?> && canCast(
                (Class<?>) listItemType, List.class))
                || listItemType instanceof ParameterizedType
                || listItemType instanceof GenericArrayType
                || listItemType instanceof TypeVariable<?>
                || listItemType instanceof WildcardType) {
            throw new RuntimeException(
                    "field :"
                            + claField.realField.getName()
                            + ", type:"
                            + claField.realField.getGenericType()
                            + ", the type is too complex, Please parse "
                            + "it yourself with override method of JsonSerializable#parseSpecialField()");
        }
        // A raw List field without a ListItemType annotation has no element type and yields null.
        if (listItemType == null) {
            return null;
        }
        if (!(listItemType instanceof Class<?>)) {
            return null;
        }
        if (jsonArray == null) {
            return null;
        }

        Class<?> listItemClass = (Class<?>) listItemType;

        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.opt(i) != null) {
                Object extractItem = extractFromJsonArray(listItemClass,
                        jsonArray, i);
                if (extractItem != null) {
                    result.add(extractItem);
                }
            }
        }

        // An empty list is reported as null, matching the array case, so the field keeps its old
        // value.
        if (result != null && result.size() > 0) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * 如果值有问题，则返回null 由调用者决定如何处理
     *
     * @param list
     * @param jsonArray
     * @param index
     * @return
     */
    @SuppressWarnings("unchecked")
    private static Object extractFromJsonArray(Class<?> list, JSONArray jsonArray,
                                               int index) {
        // Returns null only for object element types whose entry is not a JSON object; every
        // primitive branch returns a value, using 0 or false when the entry can't be read.
        Object result = null;
        if (list == int.class || list == Integer.class) {
            result = jsonArray.optInt(index);
        } else if (list == long.class || list == Long.class) {
            result = jsonArray.optLong(index);
        } else if (list == float.class || list == Float.class) {
            result = (float) jsonArray.optDouble(index);
        } else if (list == double.class || list == Double.class) {
            result = jsonArray.optDouble(index);
        } else if (list == boolean.class || list == Boolean.class) {
            result = optJsonBoolean(jsonArray, index);
        } else if (list == char.class || list == Character.class) {
            result = (char) jsonArray.optInt(index);
        } else if (list == short.class || list == Short.class) {
            result = (short) jsonArray.optInt(index);
        } else if (list == byte.class || list == Byte.class) {
            result = (byte) jsonArray.optInt(index);
        } else if (list == String.class) {
            result = jsonArray.optString(index);
        } else if (list == JSONObject.class) {
            result = jsonArray.optJSONObject(index);
        } else if (list == JSONArray.class) {
            result = jsonArray.optJSONArray(index);
        } else if (list.isArray() || canCast(list, List.class)) {
            throw new RuntimeException("Not support array or List with level >1 ! (即不支持多维数组)");
        } else {
            // Each object element goes through the full creation path, including
            // createInstanceForJson and the instance factory.
            result = extractObjectFromJson(jsonArray.optJSONObject(index),
                    (Class<Object>) list);
        }
        return result;
    }

    /**
     * Tests whether dstClass can be assigned to srcClass: true when they are the same class, or
     * when srcClass is a superclass of dstClass or an interface declared on dstClass or on one of
     * its superclasses.
     */
    private static boolean canCast(Class<?> dstClass, Class<?> srcClass) {
        if (dstClass == null || srcClass == null) {
            return false;
        }

        if(dstClass == srcClass) {
            return true;
        }
        
        return isSubClassOrInterface(dstClass, srcClass);
    }

    private static boolean isSubClassOrInterface(Class<?> dstClass, Class<?> srcClass) {
        if (dstClass == null || srcClass == null) {
            return false;
        }

        // Only interfaces listed directly on each class are compared; the interfaces those
        // interfaces extend are not walked.
        Class<?>[] interfaces = dstClass.getInterfaces();
        if (interfaces != null && interfaces.length > 0) {
            for (Class<?> class1 : interfaces) {
                if (class1 == srcClass) {
                    return true;
                }
            }
        }

        Class<?> superClass = dstClass.getSuperclass();
        while (superClass != null) {
            if (superClass == srcClass) {
                return true;
            }

            interfaces = superClass.getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                for (Class<?> class1 : interfaces) {
                    if (class1 == srcClass) {
                        return true;
                    }
                }
            }

            superClass = superClass.getSuperclass();
        }
        return false;
    }

    /**
     * True for Java primitives and their eight wrapper classes; String is not included and is
     * handled separately by toJson.
     */
    private static boolean isPrimite(Class<?> type) {
        if (type == null) {
            return false;
        }

        if (type.isPrimitive()) {
            return true;
        } else {
            return type == Long.class || type == Integer.class
                    || type == Float.class || type == Double.class
                    || type == Character.class || type == Boolean.class
                    || type == Short.class || type == Byte.class;
        }

    }

    /**
     * 将一个给定类型的obj转换成JSONObject或者JSONArray 或者原始值 或者String,
     * obj为null时返回空字符串
     *
     * @param obj
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Object toJson(Object obj) {
        // Null becomes "" rather than JSON null, so null elements inside arrays and lists appear
        // as empty strings.
        if (obj == null) {
            return "";
        }
        Class<?> objClass = obj.getClass();
        // CharSequence is checked first, so StringBuilder and similar types are written as their
        // text.
        if (canCast(objClass, CharSequence.class)) {
            return obj.toString();
        }
        if (isPrimite(objClass)) {
            return obj;
        } else if (objClass.isArray()) {
            JSONArray result = new JSONArray();
            Class<?> componentType = objClass.getComponentType();
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                Object toJson = toJson(Array.get(obj, i));
                if (toJson != null) {
                    result.put(toJson);
                }
            }
            return result;
        } else if (canCast(objClass, List.class)) {
            JSONArray result = new JSONArray();
            List<Object> listObj = (List<Object>) obj;
            for (int i = 0, size = listObj.size(); i < size; i++) {
                Object json = toJson(listObj.get(i));
                if (json != null) {
                    result.put(json);
                }
            }
            return result;
        } else if (objClass == JSONObject.class || objClass == JSONArray.class) {
            return obj;
        } else {
            List<MyField> allSerializableField = getAllSerializableField(objClass);
            JSONObject result = new JSONObject();

            JsonSerializable jsonSerializeFaScene = null;
            if (canCast(objClass, JsonSerializable.class)) {
                jsonSerializeFaScene = (JsonSerializable) obj;
            }

            // An object with no annotated fields serializes to an empty JSONObject.
            if (allSerializableField == null || allSerializableField.size() == 0) {
                return result;
            }

            try {
                for (MyField mize : allSerializableField) {
                    String name = mize.keyName;
                    if (jsonSerializeFaScene != null) {
                        // When seriSpecialField returns true, the object has already written that
                        // key into result and the default write is skipped.
                        boolean isHandleSpeicalField = jsonSerializeFaScene.seriSpecialField(name, mize.realField, result);
                        if (isHandleSpeicalField) {
                            continue;
                        }
                    }
                    Field field = mize.realField;
                    Object value = field.get(obj);
                    // Null field values leave the key out entirely rather than writing "".
                    if (value == null) {
                        continue;
                    }
                    // Fields are written subclass first, so when a superclass field has the same
                    // key name its value is put later and ends up in the output.
                    result.put(name, toJson(value));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            return result;
        }
    }

    private static ClassInfo getCacheClassInfo(Class<?> objClass) {
        // The map read happens outside the lock; only creating and inserting a new entry is
        // synchronized.
        ClassInfo res = sCacheSerializableFields.get(objClass);
        if (res != null) {
            return res;
        } else {
            synchronized (sCacheSerializableFields) {
                // Only classes annotated with CacheMember get their own ClassInfo; all others
                // share the sentinel.
                if (!objClass.isAnnotationPresent(CacheMember.class)) {
                    res = ClassInfo.NOT_USE_CACHE;
                } else {
                    res = new ClassInfo();
                }
                sCacheSerializableFields.put(objClass, res);
                return res;
            }
        }

    }

    // Cached reflection info of a class annotated with CacheMember
    static class ClassInfo {
        /**
         * Bit flags in mask saying which of seriFields and contructorMethod has been filled in; a
         * cached null method is valid once its bit is set.
         */
        public static final int HAVE_INIT_FIELDS = 0x01;
        public static final int HAVE_INIT_CONTRUCTOR_METHOD = 0x02;

        /**
         * Sentinel meaning do not cache; its fields are never written, so its mask stays 0.
         */
        public static final ClassInfo NOT_USE_CACHE = new ClassInfo();

        int mask;
        Method contructorMethod;
        List<MyField> seriFields;

        private ClassInfo() {
        }
    }

    /**
     * Reflection data for one field: the JSON key from KeyName, the type used for conversion (the
     * KeyType value or else the declared type), an optional ListItemType element class, and the
     * Field itself.
     */
    static class MyField {
        public String keyName;
        public Class<?> keyType;
        public Class<?> listItemType;
        public Field realField;

        private MyField() {
        }
    }

    /**
     * Returns every declared field through the hierarchy, static and unannotated ones included;
     * keyName stays null for fields without KeyName.
     */
    private static List<MyField> getAllFields(Class<?> objClass) {
        return getAllFieldsInner(objClass, false);
    }

    private static List<MyField> getAllSerializableField(Class<?> objClass) {
        ClassInfo cacheClassInfo = getCacheClassInfo(objClass);
        // Uncached classes rescan their hierarchy on every call.
        if (cacheClassInfo == ClassInfo.NOT_USE_CACHE) {
            return getAllFieldsInner(objClass, true);
        }
        List<MyField> seriFields = cacheClassInfo.seriFields;
        // For a cached class the same list instance is returned to every caller, so callers must
        // not modify it.
        if ((cacheClassInfo.mask & ClassInfo.HAVE_INIT_FIELDS) > 0) { /* use cache */
            return seriFields;
        } else {
            List<MyField> result = getAllFieldsInner(objClass, true);
            synchronized (cacheClassInfo) {
                cacheClassInfo.seriFields = result;
                cacheClassInfo.mask = cacheClassInfo.mask | ClassInfo.HAVE_INIT_FIELDS;
                return result;
            }
        }
    }

    private static List<MyField> getAllFieldsInner(Class<?> objClass, boolean isSerializableFiled) {
        ArrayList<MyField> allFields = new ArrayList<MyField>();
        Class<?> superClass = objClass;
        // Walks from the class up to but not including Object, so inherited annotated fields are
        // serialized too.
        while (superClass != null && superClass != Object.class) {
            Field[] fields = superClass.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    if (isSerializableFiled) {
                        // In serializable mode static fields and enum constants are skipped even
                        // when annotated.
                        if (!field.isAnnotationPresent(KeyName.class)
                                || Modifier.isStatic(field.getModifiers())
                                || field.isEnumConstant()) {
                            continue;
                        }
                    }
                    // Made accessible so private fields can be read and written by the get and set
                    // calls later.
                    field.setAccessible(true);
                    MyField mfield = new MyField();
                    mfield.realField = field;
                    if (field.isAnnotationPresent(KeyName.class)) {
                        KeyName keyName = field.getAnnotation(KeyName.class);
                        mfield.keyName = keyName.value();
                    }
                    if (field.isAnnotationPresent(KeyType.class)) {
                        KeyType keyType = field.getAnnotation(KeyType.class);

                        mfield.keyType = keyType.value();
                    } else {
                        mfield.keyType = (Class<?>) field.getType();
                    }
                    if (field.isAnnotationPresent(ListItemType.class)) {
                        ListItemType listItemAnno = field.getAnnotation(ListItemType.class);
                        mfield.listItemType = listItemAnno.value();
                    }
                    allFields.add(mfield);
                }
            }
            superClass = superClass.getSuperclass();
        }
        return allFields;
    }

    private static boolean optJsonBoolean(String key, JSONObject jsonObject) {
        try {
            Object value = jsonObject.opt(key);
            // A JSON boolean is used as is; anything else is read as an int with -1 as default, so
            // 1 or "2" give true, while 0, negatives and non-numeric text give false.
            if (value instanceof Boolean)
                return (Boolean) value;
            int result = jsonObject.optInt(key, -1);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean optJsonBoolean(JSONArray array, int index) {
        try {
            // Same rule as the object-key version: a positive number means true.
            Object value = array.opt(index);
            if (value instanceof Boolean)
                return (Boolean) value;
            int result = array.optInt(index, -1);
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the global factory for all later calls, from any thread; passing null disables it.
     */
    public static void setJsonInstanceFactory(IJsonInstanceFactory jsonInstanceFactory) {
        sJsonInstanceFactory = jsonInstanceFactory;
    }

    /**
     * Lists every non-null field, static and unannotated ones included, as name:value pairs
     * separated by commas.
     */
    private static String gatherAllFieldInfos(Object obj) {
        List<MyField> allFields = getAllFields(obj.getClass());
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Starting at -1 and testing before the increment puts a line break after the 2nd, 5th,
        // 8th and every third written field after that; null fields are skipped without advancing
        // the count.
        int index = -1;
        for (MyField myField : allFields) {
            try {
                Object value = myField.realField.get(obj);
                if (value == null) {
                    continue;
                }
                sb.append(myField.realField.getName() + ":" + value + ",")
                        .append((index++) % 3 == 0 ? "\n" : "");

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Prints to standard output, not a logger.
     */
    public static void printAllFieldInfos(Object obj) {
        String infos = gatherAllFieldInfos(obj);
        System.out.println(infos);
    }

    /**
     * Returns "" for empty input, unparsable JSON or a missing key, so callers cannot tell these
     * cases apart.
     */
    public static String parseValueByName(String json, String targetName) {
        if (StringUtils.isEmpty(json) || StringUtils.isEmpty(targetName)) {
            return "";
        }
        String result = "";
        try {
            JSONObject parent = new JSONObject(json);
            result = parent.optString(targetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the input string unchanged when any argument is empty or the JSON fails to parse;
     * otherwise the value is stored as a string and the object is re-serialized, which may change
     * key order and spacing.
     */
    public static String addOrUpdateValue(String json, String targetName, String targetValue) {
        if (StringUtils.isEmpty(json) || StringUtils.isEmpty(targetName)
                || StringUtils.isEmpty(targetValue)) {
            return json;
        }
        String result = json;
        try {
            JSONObject parent = new JSONObject(json);
            parent.put(targetName, targetValue);
            result = parent.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
