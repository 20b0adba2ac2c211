package com.telretra.sojourn.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 转实体帮助类：按名字填充实体的 public 字段（含父类的）。
 * Keys are matched exactly (case-sensitive); absent keys and JSON null keep the field's default.
 * A String field takes the text of any value, so a nested object or array becomes its JSON text.
 * Nothing here throws: bad input gives null (parseObject) or an empty list (parseCollection).
 */
public class JSONHelper {
	/**
	 * JSON 文本转实体，文本不是 JSON 对象时返回 null
	 */
	public static <T> T parseObject(String json, Class<T> clazz) {
		if (StringUtil.empty(json)) {
			return null;
		}
		try {
			return parseObject(new JSONObject(json), clazz);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSONObject 转实体，失败返回 null
	 */
	public static <T> T parseObject(JSONObject json, Class<T> clazz) {
		if (json == null || clazz == null) {
			return null;
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T obj = constructor.newInstance();
			for (Field field : clazz.getFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)
						|| !json.has(field.getName()) || json.isNull(field.getName())) {
					continue;
				}
				try {
					setField(obj, field, json.get(field.getName()));
				} catch (Exception e) {
					// A value that does not fit keeps the field's default; the other fields still fill.
					e.printStackTrace();
				}
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON 数组文本转实体列表，文本为空或不是数组时返回空列表。
	 * collectionClass is the list to build (ArrayList.class); any other class gives an ArrayList.
	 */
	public static <T> List<T> parseCollection(String json, Class<?> collectionClass, Class<T> clazz) {
		List<T> list = newList(collectionClass);
		if (StringUtil.empty(json)) {
			return list;
		}
		try {
			fillList(list, new JSONArray(json), clazz);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> newList(Class<?> collectionClass) {
		if (collectionClass != null && List.class.isAssignableFrom(collectionClass)
				&& !collectionClass.isInterface() && !Modifier.isAbstract(collectionClass.getModifiers())) {
			try {
				return (List<T>) collectionClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<T>();
	}

	/**
	 * 数组元素：String 取任何值的文本，实体取 JSON 对象；null 及不符的元素跳过
	 */
	@SuppressWarnings("unchecked")
	private static <T> void fillList(List<T> list, JSONArray array, Class<T> clazz) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.isNull(i)) {
				continue;
			}
			Object value = array.get(i);
			if (clazz == String.class) {
				list.add((T) value.toString());
			} else if (value instanceof JSONObject) {
				T item = parseObject((JSONObject) value, clazz);
				if (item != null) {
					list.add(item);
				}
			}
		}
	}

	/**
	 * 按字段类型赋值；数字文本转不了时保留默认值
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void setField(Object obj, Field field, Object value) throws Exception {
		Class<?> type = field.getType();
		if (type == String.class) {
			field.set(obj, value.toString());
		} else if (type == int.class || type == Integer.class) {
			Double d = toDouble(value);
			if (d != null) {
				field.set(obj, d.intValue());
			}
		} else if (type == long.class || type == Long.class) {
			if (value instanceof Number) {
				field.set(obj, ((Number) value).longValue());
			} else {
				Double d = toDouble(value);
				if (d != null) {
					field.set(obj, d.longValue());
				}
			}
		} else if (type == double.class || type == Double.class) {
			Double d = toDouble(value);
			if (d != null) {
				field.set(obj, d);
			}
		} else if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				field.set(obj, value);
			} else if (value instanceof Number) {
				field.set(obj, ((Number) value).intValue() != 0);
			} else if ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString())) {
				field.set(obj, true);
			} else if ("false".equalsIgnoreCase(value.toString()) || "0".equals(value.toString())) {
				field.set(obj, false);
			}
		} else if (List.class.isAssignableFrom(type)) {
			// ArrayList<E> / List<E>: the element class comes from the declared generic type.
			Type generic = field.getGenericType();
			Class elementClass = String.class;
			if (generic instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					elementClass = (Class) arg;
				}
			}
			JSONArray array = null;
			if (value instanceof JSONArray) {
				array = (JSONArray) value;
			} else if (value.toString().trim().startsWith("[")) {
				array = new JSONArray(value.toString());
			}
			if (array != null) {
				List list = newList(type);
				fillList(list, array, elementClass);
				field.set(obj, list);
			}
		}
	}

	private static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			String s = value.toString().trim();
			return s.length() == 0 ? null : Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
