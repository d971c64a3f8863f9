/*
 * Declares a Spring configuration that supplies three mapping beans for the scanned mapper
 * package: a class map sending Src's name into Dst's title, a mapping from the IDst interface to
 * the concrete Dst, and an Integer-to-String converter. The main method starts a context from this
 * configuration, fetches the MapperFacade and prints the mapped objects. The tests reuse Src, Dst
 * and the bean methods to build their own contexts.
 */
package example;

import java.util.Arrays;
import java.util.Collections;

import ma.glasnost.orika.Converter;
import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.impl.DefaultMapperFactory;
import ma.glasnost.orika.metadata.ClassMap;
import ma.glasnost.orika.metadata.ClassMapBuilder;
import ma.glasnost.orika.metadata.Type;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.syravel.orika.spring.IClassMapping;

/** A program using the mapper; the tests share its classes. */
@Configuration
@ComponentScan("org.syravel.orika.spring")
public class Example {

	public static class Src {
		private final String name;
		private final Integer age;
		/**
		 * Src only has getters, so a mapper can read it but never write into it.
		 */
		public Src(final String name, final Integer age) { this.name = name; this.age = age; }
		public String getName() { return name; }
		public Integer getAge() { return age; }
	}

	public interface IDst {
		String getName();
	}

	public static class Dst implements IDst {
		/**
		 * Here age is a String while Src holds an Integer, so mapping age needs a conversion;
		 * toString prints name/title/age, with null for any field left unset.
		 */
		private String name, title, age;
		public String getName() { return name; }
		public void setName(final String name) { this.name = name; }
		public void setTitle(final String title) { this.title = title; }
		public void setAge(final String age) { this.age = age; }
		@Override
		public String toString() { return name + "/" + title + "/" + age; }
	}

	public static ClassMapBuilder<Src, Dst> titledBuilder() {
		// The builder comes from a fresh factory used only to create it. field sends Src.name to
		// Dst.title, and byDefault adds the remaining same-named fields, so the tests expect
		// "null/Ada/36" for Src("Ada", 36).
		return new DefaultMapperFactory.Builder().build().classMap(Src.class, Dst.class).field("name", "title").byDefault();
	}

	@Bean
	public ClassMap<Src, Dst> titled() {
		return titledBuilder().toClassMap();
	}

	@Bean
	public IClassMapping concreteTypes() {
		// The map pairs the interface with its concrete class, so a request to map into IDst can
		// instantiate Dst.
		return () -> Collections.singletonMap(IDst.class, Dst.class);
	}

	@Bean
	public Converter<Integer, String> years() {
		return new CustomConverter<Integer, String>() {
			@Override
			public String convert(final Integer age, final Type<? extends String> type, final MappingContext context) { return age + " years"; }
		};
	}

	public static void main(final String[] args) {
		// try-with-resources closes the context when main ends.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			final MapperFacade mapper = context.getBean(MapperFacade.class);
			// The target is the interface IDst, so this call relies on the concreteTypes bean to
			// choose Dst.
			System.out.println(mapper.map(new Src("Alan", 41), IDst.class));
			System.out.println(mapper.mapAsList(Arrays.asList(new Src("Grace", 85), new Src("Edsger", 72)), Dst.class));
		}
	}
}
