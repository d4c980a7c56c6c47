/*
 * Builds an object tree from an XML stream by reflection. Each start tag's name is mapped through
 * the shared platform manager's getMatchingXMLTag, then capitalised and prefixed with the package
 * of Mysiteapp to find a class. If that class loads, a new instance gets its attributes through
 * String setters and is pushed on a stack. If not, the tag is treated as a text field of the
 * object on top of the stack. A closing class tag pops its object into the parent's AddChild and
 * reports it to the static callback list, which a successful parse then clears, so callbacks must
 * be added before each parse.
 */
package utils;

import PlatformManager.PlatformManagerWrapper;

import android.util.Log;

import callbackmanager.ICallbackWithObject;

import enums.ePlatformTypes;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Stack;

import models.MSAObj;
import models.Mysiteapp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GenericXmlParserClass
{
    /**
     * Package of Mysiteapp plus a dot; every tag class is looked up under this prefix, so only
     * classes in that package can be built.
     */
    private static String mPackagePrefix = null;

    private static ePlatformTypes mPlatformType = ePlatformTypes.WORDPRESS;

    /**
     * Stays null until the first callback is added, and becomes null again after
     * ClearCallbackObserversList.
     */
    private static ArrayList<ICallbackWithObject> Callbacks;

    static
    {

        mPackagePrefix = Mysiteapp.class.getPackage().getName() + ".";

    }

    /**
     * A null callback is ignored; the same callback added twice is notified twice per object.
     */
    public static void AddCallbackAfterObjectBuild(ICallbackWithObject callback)
    {
        if (callback != null)
        {
            if (Callbacks == null)
            {
                Callbacks = new ArrayList<ICallbackWithObject>();
            }

            Callbacks.add(callback);
        }
    }

    public static ePlatformTypes getPlatformType()
    {
        return mPlatformType;
    }


    public static void setPlatformType(ePlatformTypes mPlatformType)
    {
        GenericXmlParserClass.mPlatformType = mPlatformType;
    }


    /**
     * Callbacks run in the order they were added, on the parsing thread.
     */
    private static void notifyCallbacks(Object callbackObject)
    {
        if (Callbacks != null)
        {
            for (ICallbackWithObject callWithObj : Callbacks)
            {
                callWithObj.Callback(callbackObject);
            }
        }
    }


    public static void ClearCallbackObserversList()
    {
        if (Callbacks != null)
        {
            Callbacks.clear();
        }

        // Set to null rather than left empty, so the next AddCallbackAfterObjectBuild starts a
        // fresh list.
        Callbacks = null;
    }

    /**
     * Reads the stream as UTF-8 in 1024-char chunks. The stream is closed in the finally block
     * even when a read fails, so the caller cannot reuse it. A null stream gives an empty string.
     */
    public static String convertStreamToString(InputStream is) throws IOException
    {
        String s = "";

        if (is != null)
        {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try
            {
                Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }

            }
            finally
            {
                is.close();
            }
            s = writer.toString();
        }
        else
        {
            s = "";
        }
        return s;
    }

    /**
     * The given stream is consumed and closed here, so the caller must use the returned copy; on
     * an IOException the result is null.
     */
    public static InputStream PrintInputStringToLogCat(InputStream in)
    {
        InputStream result = null;
        try
        {
            String s = convertStreamToString(in);
            Log.i("GenericXmlParserClass InputStream:", s);
            result = new ByteArrayInputStream(s.getBytes("UTF-8"));
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        return result;
    }


    /**
     * A null stream skips parsing, and null is passed on to MSAObjWorker.
     */
    public static Mysiteapp parseXML(InputStream in) throws XmlPullParserException, IOException
    {
        boolean firstElementMySiteApp = false;

        Mysiteapp mysiteApp = null;

        if (in != null)
        {
            // The bottom entry is the Mysiteapp root; later steps keep it there until the final
            // pop.
            Stack<Object> mStack = new Stack<Object>();

            try
            {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(in, "UTF-8"));

                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
                {
                    if (xpp.getEventType() == XmlPullParser.START_TAG)
                    {
                        Object elementObj = startTagHandler(xpp);

                        // On the first start tag only: if it is not a Mysiteapp, a new Mysiteapp
                        // is pushed under it. This also keeps the stack non-empty for the peek
                        // below when the first tag is a field.
                        if (!firstElementMySiteApp)
                        {
                            if (!(elementObj instanceof Mysiteapp))
                            {
                                mStack.push(new Mysiteapp());
                            }

                            firstElementMySiteApp = true;
                        }

                        if (elementObj != null)
                        {
                            mStack.push(elementObj);
                        }
                        else
                        {
                            // A tag with no class is a field of the object on top of the stack;
                            // startPeeking may read its text up to its own end tag.
                            Object peekObj = mStack.peek();
                            startPeeking(xpp, peekObj);
                        }

                        // After nextText the parser sits on the field's END_TAG, so this next()
                        // skips it. A field that was not read reaches the END_TAG branch later,
                        // where isClass is false and nothing is popped.
                        xpp.next();
                    }
                    else if (xpp.getEventType() == XmlPullParser.END_TAG)
                    {
                        // Keeps the root on the stack so the final pop returns it.
                        if (mStack.size() > 1)
                        {
                            if (isClass(xpp))
                            {
                                Object child = mStack.pop();
                                Object parent = mStack.peek();

                                try
                                {
                                    // A child or parent that is not an MSAObj throws
                                    // ClassCastException here; the empty catch then skips both
                                    // AddChild and the callbacks for it.
                                    MSAObj childObj = MSAObj.class.cast(child);

                                    // A child marked to ignore, as set by the permalink rule, is
                                    // not attached to its parent but is still reported to the
                                    // callbacks.
                                    boolean ignore = childObj != null && childObj.shouldIgnore();

                                    if (MSAObj.class.cast(parent) != null && !ignore)
                                    {
                                        Method m = MSAObj.class.getMethod("AddChild", new Class[] { Object.class });

                                        m.invoke(parent, child);
                                    }

                                    notifyCallbacks(child);
                                }
                                catch (Exception e)
                                {

                                }
                            }
                        }

                        xpp.next();
                    }
                    else
                    {
                        xpp.next();
                    }
                }

                // After END_DOCUMENT only the root remains below any unclosed objects; this pop
                // assumes the stack bottom is a Mysiteapp.
                mysiteApp = (Mysiteapp) mStack.pop();

                // Reached only when parsing succeeds; after a parse or IO error the callbacks stay
                // registered.
                ClearCallbackObserversList();

            }
            catch (XmlPullParserException e)
            {

                Log.d("XMLPARSER bug", "Problem in Parsing");

                throw e;

            }
            catch (IOException e)
            {
                Log.d("XMLPARSER bug", "Problem in IO");
                throw e;
            }
        }
        return PlatformManagerWrapper.getSharedManager().MSAObjWorker(mysiteApp);
    }

    /**
     *
     * @param xpp
     * @return the objects which were created. if an unknown element - return null
     */
    private static Object startTagHandler(XmlPullParser xpp)
    {
        // Returns null when the tag has no class or when any step throws, so parseXML treats the
        // tag as a field.
        Object elementObject = null;
        Class<?> c = null;

        try
        {
            String localName = PlatformManagerWrapper.getSharedManager().getMatchingXMLTag(xpp.getName());
            String className = createFullClassNameFromTagName(localName);

            try
            {

                // A failed lookup leaves c null, which marks the tag as a field rather than an
                // object.
                c = Class.forName(className);

            }
            catch (Exception e)
            {
                // Not an Object - probably Attribute Node or not programmed to use yet
            }

            if (c != null)
            {
                elementObject = populateObjectAttributes(c, localName, xpp);
            }
        }
        catch (Exception e)
        {

        }
        return elementObject;
    }

    /**
     * A field is applied only if the object has a public no-argument getter named get plus the
     * capitalised tag. The getter's result is discarded, and every failure is swallowed, so an
     * unmatched field is dropped silently. Example: tag title needs getTitle and setTitle(String).
     */
    private static void startPeeking(XmlPullParser xpp, Object elementObject)
    {
        try
        {
            String localName = PlatformManagerWrapper.getSharedManager().getMatchingXMLTag(xpp.getName());

            Method[] methods = elementObject.getClass().getMethods();
            String upperCaseName = "get" + toFirstLetterCamelCase(localName);

            if (isMethodExist(methods, upperCaseName))
            {
                Method m = elementObject.getClass().getMethod(upperCaseName, (Class<?>[]) null);

                m.invoke(elementObject, (Object[]) null);

                insertChildFieldToParent(elementObject, localName, xpp);
            }
        }
        catch (XmlPullParserException e)
        {

        }
        catch (IOException e)
        {

        }
        catch (IllegalAccessException e)
        {

        }
        catch (InvocationTargetException e)
        {

        }
        catch (SecurityException e)
        {

        }
        catch(Exception e) 
        {
        	
        }
    }

    private static void insertChildFieldToParent(Object elementObj, String localName, XmlPullParser xpp)
            throws XmlPullParserException, IOException, SecurityException, NoSuchMethodException,
            IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        // nextText returns the element's text and leaves the parser on the field's END_TAG; the
        // text is trimmed before it is set.
        String text = xpp.nextText();
        text = text.trim();

        String setter = "set" + toFirstLetterCamelCase(localName);

        Method m = elementObj.getClass().getMethod(setter, new Class[] { String.class });
        m.invoke(elementObj, text);

        // Matches the tag case-insensitively; PostUtils decides whether the link marks the whole
        // object as ignored for AddChild.
        if (localName.equalsIgnoreCase("permalink"))
        {
            if (PostUtils.shouldIgnorePermalink(text))
            {
                MSAObj element = MSAObj.class.cast(elementObj);

                if (element != null)
                {
                    element.setIgnore(true);
                }
            }
        }
    }

    /**
     * Needs a public no-argument constructor; if construction fails, null is returned. Each
     * attribute is set only when a same-named getter exists. A missing String setter skips just
     * that attribute: id="5" calls setId("5") when getId exists.
     */
    private static Object populateObjectAttributes(Class<?> c, String localName, XmlPullParser xpp)
    {
        Object o = null;
        try
        {
            o = c.newInstance();
            Method[] classMethods = c.getMethods();

            int numberOfAtts = xpp.getAttributeCount();

            for (int attIndex = 0; attIndex < numberOfAtts; attIndex++)
            {
                try
                {
                    String attName = xpp.getAttributeName(attIndex);
                    String attValue = xpp.getAttributeValue(attIndex);

                    if (isMethodExist(classMethods, "get" + toFirstLetterCamelCase(attName)))
                    {
                        String setter = "set" + toFirstLetterCamelCase(attName);

                        Method m = c.getMethod(setter, new Class[] { String.class });
                        m.invoke(o, attValue);
                    }
                }
                catch (NoSuchMethodException e)
                {

                }
                catch (NoSuchFieldError e)
                {

                }
            }
        }
        catch (Exception e)
        {

        }
        return o;
    }


    /**
     * Matches by name only, ignoring parameter types, and stops at the first match.
     */
    private static boolean isMethodExist(Method[] classMethods, String methodName)
    {
        for (Method method : classMethods)
        {
            if ((method.getName().equals(methodName)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Repeats the class lookup of startTagHandler, so a closing tag pops only when its start tag
     * could have produced an object.
     */
    private static boolean isClass(XmlPullParser xpp)
    {
        String className = createFullClassNameFromTagName(PlatformManagerWrapper.getSharedManager().getMatchingXMLTag(xpp.getName()));

        Class<?> c = null;

        try
        {

            c = Class.forName(className); // Class.forName(name) returns type

        }
        catch (Exception e)
        {

        }

        return c != null;
    }

    /**
     * Uppercases only the first character; an empty name throws StringIndexOutOfBoundsException.
     * Example: mysiteapp becomes the prefix plus Mysiteapp, the root model class.
     */
    public static String createFullClassNameFromTagName(String localName)
    {
        String camelCase = "";
        camelCase = (localName.charAt(0) + "").toUpperCase();

        StringBuilder build = new StringBuilder(localName);
        build.setCharAt(0, camelCase.charAt(0));

        String className = mPackagePrefix + build.toString();

        return className;
    }

    /**
     * Same capitalisation without the package prefix: permalink becomes Permalink, giving
     * getPermalink and setPermalink.
     */
    private static String toFirstLetterCamelCase(String attName)
    {
        String camelCase = "";
        camelCase = (attName.charAt(0) + "").toUpperCase();

        StringBuilder build = new StringBuilder(attName);
        build.setCharAt(0, camelCase.charAt(0));

        return build.toString();
    }

}
