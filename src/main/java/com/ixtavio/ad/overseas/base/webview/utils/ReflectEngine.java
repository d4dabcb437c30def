/*
 * Null-tolerant wrapper over java.lang.reflect for one target class held in mClass. Every lookup,
 * instantiation and field or method access checks that a class is set and that its arguments are
 * usable. It catches any exception, prints the stack trace, and returns null or does nothing
 * instead of throwing. Field, Method and Constructor objects from the lookups can be passed back
 * to invokeMethod, getFieldValue, setFieldValue or newInstance together with a target object.
 */
package com.ixtavio.ad.overseas.base.webview.utils;

import com.ixtavio.cmn.an.ext.StringTool;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectEngine {
    private Class<?> mClass;
    private static final String TAG = "ReflectEngine";

    public ReflectEngine(Class<?> clazz) {
        this.mClass = clazz;
    }

    /**
     * If the name is empty or Class.forName fails, mClass stays null and every other method then
     * returns null or does nothing.
     */
    public ReflectEngine(String className) {
        try {
            if (!StringTool.isNullOrEmpty(className)) {
                this.mClass = Class.forName(className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Class<?> getmClass() {
        return mClass;
    }

    /**
     * Finds only public fields, inherited ones included; getDeclareField instead finds fields of
     * any access but only those declared on this class itself.
     */
    public Field getField(String fieldName) {
        try {
            if (mClass != null && !StringTool.isNullOrEmpty(fieldName)) {
                return mClass.getField(fieldName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Field[] getFields() {
        try {
            if (mClass != null) {
                return mClass.getFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Field getDeclareField(String fieldName) {
        try {
            if (mClass != null && !StringTool.isNullOrEmpty(fieldName)) {
                return mClass.getDeclaredField(fieldName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Field[] getDeclareFields() {
        try {
            if (mClass != null) {
                return mClass.getDeclaredFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches public methods, inherited ones included. The paramTypes must match the declared
     * parameter types exactly, or null is returned.
     */
    public Method getMethod(String methodName, Class<?>...paramTypes) {
        try {
            if (mClass != null && !StringTool.isNullOrEmpty(methodName)) {
                return mClass.getMethod(methodName, paramTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Method[] getMethods() {
        try {
            if (mClass != null) {
                return mClass.getMethods();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches any access level, but only methods declared on this class, not those on its
     * superclasses.
     */
    public Method getDeclareMethod(String methodName, Class<?>...paramTypes) {
        try {
            if (mClass != null && !StringTool.isNullOrEmpty(methodName)) {
                return mClass.getDeclaredMethod(methodName,paramTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Method[] getDeclareMethods() {
        try {
            if (mClass != null) {
                return mClass.getDeclaredMethods();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like the method lookups, the parameter types must match exactly; getConstructor sees public
     * constructors only, getDeclareConstructor sees all of this class's own constructors.
     */
    public Constructor<?> getConstructor(Class<?>... paramTypes) {
        try {
            if (mClass != null) {
                return mClass.getConstructor(paramTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Constructor<?>[] getConstructors() {
        try {
            if (mClass != null) {
                return mClass.getConstructors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Constructor<?> getDeclareConstructor(Class<?>... paramTypes) {
        try {
            if (mClass != null) {
                return mClass.getDeclaredConstructor(paramTypes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Constructor<?>[] getDeclareConstructors() {
        try {
            if (mClass != null) {
                return mClass.getDeclaredConstructors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the no-argument constructor; a class without an accessible one yields null.
     */
    public Object newInstance() {
        try {
            if (mClass != null) {
                return mClass.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object newInstance(Constructor constructor, Object... initargs) {
        try {
            if (mClass != null) {
                // mClass only gates the call. The constructor is used as given and need not belong
                // to mClass, and a null constructor throws, which yields null.
                return constructor.newInstance(initargs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object invokeMethod(Method method, Object object, Object...args) {
        try {
            if (mClass != null && method != null && object != null) {
                // Lifts access checks so private methods can be invoked. The target object must be
                // non-null, so a static method is only reached when some non-null instance is
                // passed.
                method.setAccessible(true);
                return method.invoke(object, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFieldValue(Field field, Object object, Object value) {
        try {
            if (mClass != null && field != null && object != null) {
                field.setAccessible(true);
                // A value of the wrong type throws and is swallowed, leaving the field unchanged.
                field.set(object, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getFieldValue(Field field, Object object) {
        try {
            if (mClass != null && field != null && object != null) {
                field.setAccessible(true);
                return field.get(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Class<?>[] getInterfaces() {
        try {
            if (mClass != null) {
                return mClass.getInterfaces();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Class<?> getSuperClass() {
        try {
            if (mClass != null) {
                // Null for interfaces, primitives and Object itself, and also when no class is
                // set.
                return mClass.getSuperclass();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Package getPackage() {
        try {
            if (mClass != null) {
                return mClass.getPackage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
