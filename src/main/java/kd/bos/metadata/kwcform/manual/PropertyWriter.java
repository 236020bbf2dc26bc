/*
 * Provides per-type helpers for writing simple property values: an equality test against a base
 * value and a conversion to string. Each helper is built once per property class and handed to the
 * DcBinder, which may substitute its own, and the result is cached in a map. The string
 * converter's cache also stores the CDATA flag that the binder reported while building it. Locale
 * strings are compared and converted using the binder's current locale id.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.IBindEqualsFunc;
import kd.bos.dataentity.serialization.IBindToStringFunc;
import kd.bos.dataentity.utils.StringUtils;

import org.apache.commons.beanutils.ConvertUtils;

final class PropertyWriter {
   /**
    * Can replace each function built here and supplies the locale id used for locale strings.
    */
   DcBinder _binder;
   private Map<Class<?>, Tuple<IBindToStringFunc, Boolean>> _convertToStrFuncCache;
   private Map<Class<?>, IBindEqualsFunc> _equalsFuncCache;
   protected boolean _isLocaleValueFull = false;
   /**
    * When true, locale string items are compared after trimming.
    */
   protected boolean isXmlTrimText = false;

   public PropertyWriter(DcBinder binder) {
      this._binder = binder;
      this._convertToStrFuncCache = new HashMap();
      this._equalsFuncCache = new HashMap();
   }

   /**
    * The result is built on the first request for a class and then served from the cache.
    */
   protected IBindEqualsFunc getEqualsFunc(Class<?> propertyType) {
      IBindEqualsFunc result = null;
      if ((result = this._equalsFuncCache.get(propertyType)) == null) {
         result = this.createEqualsFunc(propertyType);
         this._equalsFuncCache.put(propertyType, result);
      }

      return result;
   }

   /**
    * Locale strings are compared by their item for the current locale, byte arrays element by
    * element, and all other values with equals. The chosen function is then passed to the binder.
    */
   protected IBindEqualsFunc createEqualsFunc(Class<?> propertyType) {
      IBindEqualsFunc func;
      if (ILocaleString.class.isAssignableFrom(propertyType)) {
         func = new IBindEqualsFunc() {
            public Boolean equals(Object currentValue, Object baseValue) {
               ILocaleString currentLv = (ILocaleString)currentValue;
               ILocaleString baseLv = (ILocaleString)baseValue;
               if (currentLv == null) {
                  return baseLv == null;
               } else if (baseLv == null) {
                  return false;
               } else {
                  String lcid = PropertyWriter.this._binder.getLCId();
                  String currentItem = currentLv.getItem(lcid);
                  String baseitem = baseLv.getItem(lcid);
                  boolean emptyCurrent = StringUtils.isBlank(currentItem);
                  boolean emptyBaseItem = StringUtils.isBlank(baseitem);
                  // Blank items on both sides count as equal, for example null and "  ".
                  if (emptyCurrent && emptyBaseItem) {
                     return true;
                  } else {
                     // With trimming on, "a " equals "a". A blank side is passed through
                     // untrimmed, so one blank and one non-blank item never match.
                     return PropertyWriter.this.isXmlTrimText ? StringUtils.equals(emptyCurrent ? currentItem : currentItem.trim(), emptyBaseItem ? baseitem : baseitem.trim()) : StringUtils.equals(currentItem, baseitem);
                  }
               }
            }
         };
      } else if (byte[].class.isAssignableFrom(propertyType)) {
         func = new IBindEqualsFunc() {
            public Boolean equals(Object currentValue, Object baseValue) {
               if (currentValue == null) {
                  return baseValue == null;
               } else if (baseValue == null) {
                  return false;
               } else {
                  byte[] currentArray = (byte[])currentValue;
                  byte[] baseArray = (byte[])baseValue;
                  // Arrays of different length differ at once; otherwise the first differing byte
                  // decides.
                  if (currentArray.length != baseArray.length) {
                     return false;
                  } else {
                     for(int i = 0; i < currentArray.length; ++i) {
                        if (currentArray[i] != baseArray[i]) {
                           return false;
                        }
                     }

                     return true;
                  }
               }
            }
         };
      } else {
         func = new IBindEqualsFunc() {
            public Boolean equals(Object currentValue, Object baseValue) {
               // Identical references, including both null, are equal. Otherwise the non-null
               // side's equals is used, since the two cannot both be null here.
               if (currentValue == baseValue) {
                  return true;
               } else {
                  return currentValue != null ? currentValue.equals(baseValue) : baseValue.equals(currentValue);
               }
            }
         };
      }

      // The binder may return a replacement function; a null result throws.
      func = this._binder.bindEqualsFunc(propertyType, func);
      if (func == null) {
         throw new IllegalArgumentException("BindEqualsFunc");
      } else {
         return func;
      }
   }

   /**
    * On a cache miss, the binder fills isCData while building the function and the flag is stored
    * with it. On a hit, the stored flag is written back, so callers see the same flag either way.
    */
   protected IBindToStringFunc getConvertFunc(Class<?> propertyType, RefObject<Boolean> isCData) {
      Tuple<IBindToStringFunc, Boolean> result = null;
      if ((result = this._convertToStrFuncCache.get(propertyType)) == null) {
         IBindToStringFunc func = this.createConvertFunc(propertyType, isCData);
         result = new Tuple(func, isCData.argvalue);
         this._convertToStrFuncCache.put(propertyType, result);
      }

      isCData.argvalue = result.item2;
      return result.item1;
   }

   IBindToStringFunc createConvertFunc(Class<?> propertyType, RefObject<Boolean> isCData) {
      // Strings pass through unchanged, and a Date becomes its epoch milliseconds, so a Date 1500
      // ms after the epoch gives "1500". A LocaleString gives its item for the binder's locale id,
      // and any other value goes through BeanUtils ConvertUtils.
      IBindToStringFunc func = new IBindToStringFunc() {
         public String apply(ISimpleProperty sp, Object dataEntity, Object value) {
            if (value instanceof String) {
               return (String)value;
            } else if (value instanceof Date) {
               return String.valueOf(((Date)value).getTime());
            } else {
               return value instanceof LocaleString ? ((LocaleString)value).getItem(PropertyWriter.this._binder.getLCId()) : (String)ConvertUtils.convert(value, String.class);
            }
         }
      };
      // The binder may replace the function and sets isCData; a null result throws.
      func = this._binder.bindToStringFunc(propertyType, func, isCData);
      if (func == null) {
         throw new IllegalArgumentException("BindToStringFunc");
      } else {
         return func;
      }
   }

   /**
    * Uses the converter cached for the property's declared type. The caller gets no CDATA flag
    * back.
    */
   protected String convertToString(ISimpleProperty property, Object dataEntity, Object value) {
      boolean isCData = false;
      RefObject<Boolean> isCDataRef = new RefObject(isCData);
      IBindToStringFunc func = this.getConvertFunc(property.getPropertyType(), isCDataRef);
      isCData = isCDataRef.argvalue;
      return func.apply(property, dataEntity, value);
   }

   /**
    * After the per-type lookup, the binder may pick another converter for this property, entity
    * and value, and the CDATA flag is reported through isCData.
    */
   protected String convertToString(ISimpleProperty property, Object dataEntity, Object value, RefObject<Boolean> isCData) {
      IBindToStringFunc func = this.getConvertFunc(property.getPropertyType(), isCData);
      func = this._binder.getConvertFunc(property, dataEntity, value, isCData, func);
      return func.apply(property, dataEntity, value);
   }
}
