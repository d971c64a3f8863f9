package org.syravel.orika.spring;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Define map between interface and implementation namely classMap.put(IInterface.class, AbstractPart.class); Used for generics.
 */
public interface IClassMapping {

	/**
	 * Must not return null; each key is mapped to its value as concrete type.
	 */
	@Nonnull
	Map<Class<?>, Class<?>> getClassMapping();

}
