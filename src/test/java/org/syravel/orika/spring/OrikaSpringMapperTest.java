/*
 * Builds small Spring contexts that hold an OrikaSpringMapper plus chosen beans, then checks which
 * beans the mapper uses by printing the resulting Dst as name/title/age. context sets the parent,
 * registers each bean as a singleton and refreshes; mapper wraps that around a new annotation
 * context; map converts a fixed Src("Ada", 36).
 */
package org.syravel.orika.spring;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

import example.Example;
import example.Example.*;
import ma.glasnost.orika.*;
import ma.glasnost.orika.metadata.*;
import ma.glasnost.orika.property.IntrospectorPropertyResolver;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

class OrikaSpringMapperTest {

	static final Example BEANS = new Example();

	static <C extends GenericApplicationContext> C context(C context, ApplicationContext parent, Object... beans) {
		context.setParent(parent);
		for (Object bean : beans) {
			// Each name comes from the bean's hash code, so two beans passed together must have
			// different hash codes to get separate names.
			context.getBeanFactory().registerSingleton("bean" + bean.hashCode(), bean);
		}
		// Refresh comes after registration, so the registered beans already exist when the mapper
		// bean is created.
		context.refresh();
		return context;
	}

	static OrikaSpringMapper mapper(ApplicationContext parent, Object... beans) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.register(OrikaSpringMapper.class);
		return context(context, parent, beans).getBean(OrikaSpringMapper.class);
	}

	static String map(OrikaSpringMapper mapper) {
		return mapper.map(new Src("Ada", 36), Dst.class).toString();
	}

	static IntrospectorPropertyResolver withoutAge() {
		return new IntrospectorPropertyResolver() {
			@Override
			protected void collectProperties(Class<?> c, Type<?> t, Map<String, Property> properties) {
				super.collectProperties(c, t, properties);
				// Removing "age" leaves that property unmapped, giving "Ada/null/null".
				properties.remove("age");
			}
		};
	}

	@Test
	void scannedContextGivesReadyMapper() {
		OrikaSpringMapper mapper = new AnnotationConfigApplicationContext("org.syravel.orika.spring").getBean(OrikaSpringMapper.class);
		assertEquals("Ada/null/36", map(mapper));
		// With no extra beans, the Integer 36 still arrives as the String "36".
		assertEquals("[A/null/1, B/null/2]", mapper.mapAsList(Arrays.asList(new Src("A", 1), new Src("B", 2)), Dst.class).toString());
	}

	@Test
	void classMapsAndBuildersOfTheContextAreRegistered() {
		assertEquals("null/Ada/36", map(mapper(null, BEANS.titled())));
		assertEquals("null/Ada/36", map(mapper(null, Example.titledBuilder())));
	}

	@Test
	void classMappingCreatesConcreteType() {
		assertEquals("Ada/null/36", mapper(null, BEANS.concreteTypes()).map(new Src("Ada", 36), IDst.class).toString());
	}

	@Test
	void customMapperIsUsed() {
		// The expected null age shows that only this custom mapper filled Dst, since it sets
		// nothing but the upper-cased name.
		assertEquals("ADA/null/null", map(mapper(null, new CustomMapper<Src, Dst>() {
			@Override
			public void mapAtoB(Src src, Dst dst, MappingContext context) {
				dst.setName(src.getName().toUpperCase());
			}
		})));
	}

	@Test
	void convertersComeAlsoFromParentOtherBeansOnlyFromTheContext() {
		assertEquals("Ada/null/36 years", map(mapper(null, BEANS.years())));
		// All three beans sit in a parent context, while the mapper's own context holds none of
		// them.
		OrikaSpringMapper mapper = mapper(context(new GenericApplicationContext(), null, BEANS.years(), BEANS.titled(), BEANS.concreteTypes()));
		// The class mapping in the parent is not applied, so mapping to the interface is expected
		// to fail.
		assertThrows(MappingException.class, () -> mapper.map(new Src("Ada", 36), IDst.class));
		assertEquals("Ada/null/36 years", map(mapper));
	}

	@Test
	void onePropertyResolverStrategyReplacesTheDefault() {
		assertEquals("Ada/null/null", map(mapper(context(new GenericApplicationContext(), null, withoutAge()))));
		// With two resolvers in the context, neither one replaces the default, so age is still
		// mapped.
		assertEquals("Ada/null/36", map(mapper(null, withoutAge(), withoutAge())));
	}

	@Test
	void closingTheContextResetsCachedStrategies() {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(OrikaSpringMapper.class);
		OrikaSpringMapper mapper = context.getBean(OrikaSpringMapper.class);
		Supplier<MappingStrategy> strategy = () -> mapper.resolveMappingStrategy(new Src("Ada", 36), Src.class, Dst.class, false, new MappingContext.Factory().getContext());
		map(mapper);
		MappingStrategy cached = strategy.get();
		context.close();
		// Closing the context is expected to drop the cached strategy, yet the mapper keeps
		// working afterwards.
		assertNotSame(cached, strategy.get());
		assertEquals("Ada/null/36", map(mapper));
	}
}
