/*
 * Builds a Spring-managed Orika mapper from beans in the application context. Passing false to the
 * superclass constructor keeps it from initializing at construction, so initialization waits for
 * init, which runs as a PostConstruct callback after applicationContext has been injected. During
 * that initialization, configureFactoryBuilder optionally installs a PropertyResolverStrategy
 * bean, and configure registers class maps, builders, concrete-type pairs, mappers and converters
 * found as beans. destroy logs and hands null to factoryModified when the bean is destroyed.
 */
package org.syravel.orika.spring;

import java.util.Collection;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import ma.glasnost.orika.Converter;
import ma.glasnost.orika.Mapper;
import ma.glasnost.orika.MapperFactory;
import ma.glasnost.orika.impl.ConfigurableMapper;
import ma.glasnost.orika.impl.DefaultMapperFactory;
import ma.glasnost.orika.metadata.ClassMap;
import ma.glasnost.orika.metadata.ClassMapBuilder;
import ma.glasnost.orika.property.PropertyResolverStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Orika wrapper for spring.
 */
@Component
public class OrikaSpringMapper extends ConfigurableMapper {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(OrikaSpringMapper.class);

	/** The application context. */
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * Instantiates a new orika wrapper.
	 */
	public OrikaSpringMapper() {
		super(false);
	}

	@Override
	@PostConstruct
	protected void init() {
		super.init();
	}

	@Override
	protected void configure(final MapperFactory f) {
		// register class maps
		final Collection<ClassMap> classMaps = applicationContext.getBeansOfType(ClassMap.class).values();
		// ClassMap, ClassMapBuilder, IClassMapping and Mapper beans are looked up only in this
		// context, while converters further down also come from ancestor contexts.
		for (final ClassMap<?, ?> classMap : classMaps) {
			f.registerClassMap(classMap);
		}

		// register class map builders
		final Collection<ClassMapBuilder> classMapBuilders = applicationContext.getBeansOfType(ClassMapBuilder.class).values();
		for (final ClassMapBuilder<?, ?> builder : classMapBuilders) {
			f.registerClassMap(builder);
		}

		// e.g. any mapping class type <-> concrete implemented class in case of generic e.g. ApplicationResponse<T extends Identifiable>
		final Collection<IClassMapping> classMappings = applicationContext.getBeansOfType(IClassMapping.class).values();
		for (final IClassMapping classMapping : classMappings) {
			for (final Map.Entry<Class<?>, Class<?>> entry : classMapping.getClassMapping().entrySet()) {
				// Each pair tells Orika which concrete class to use for an abstract or interface
				// type, such as a generic parameter's bound.
				f.registerConcreteType(entry.getKey(), entry.getValue());
			}
		}

		// register any other orika mapper
		final Collection<Mapper> mappers = applicationContext.getBeansOfType(Mapper.class).values();
		for (final Mapper mapper : mappers) {
			f.registerMapper(mapper);
		}

		// register converters, including those of ancestor contexts
		final Map<String, Converter> converters = BeanFactoryUtils.beansOfTypeIncludingAncestors(applicationContext, Converter.class);
		for (final Map.Entry<String, Converter> converter : converters.entrySet()) {
			f.getConverterFactory().registerConverter(converter.getValue());
		}
	}

	@Override
	protected void configureFactoryBuilder(final DefaultMapperFactory.Builder factoryBuilder) {
		factoryBuilder.dumpStateOnException(false);
		try {
			// beanOfTypeIncludingAncestors throws when there is no matching bean or more than one,
			// so the catch leaves Orika's default property resolver in place in both cases.
			factoryBuilder.propertyResolverStrategy(BeanFactoryUtils.beanOfTypeIncludingAncestors(applicationContext, PropertyResolverStrategy.class));
		} catch (final BeansException e) {
			// NOOP
		}
	}

	/**
	 * Destroy.
	 */
	@PreDestroy
	protected void destroy() {
		LOGGER.info("Destroy Orica factory");
		factoryModified(null);
	}
}
