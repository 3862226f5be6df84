/*
 * initDatabase runs after injection. It loads the driver, opens one JDBC connection with
 * EnvironmentStatic's settings, and creates the database named in the environment. It then reuses
 * that connection to read multi_data_source rows into a name-keyed DataSource map, followed by
 * properties_config rows into system properties, configMap and a new property source. The getters
 * hand both maps to other code, and executeSqlFile opens its own connection.
 */
package com.ae.ems.sharding;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;

/**
 * Creates the base database, then loads data source definitions and properties rows from it into
 * this bean and the Spring environment. As a BeanPostProcessor it is made, and runs, before the data
 * source and the other beans, so they read their settings with the table's rows in place.
 */
@Configuration
@DependsOn("springContextUtils")
public class DatabaseInitializer implements BeanPostProcessor {
	/**
	 * Supplies spring.datasource.database; the connection settings themselves come from
	 * EnvironmentStatic.
	 */
	@Autowired
	private Environment environment;
	//这个 LinkedHashMap 集合 可修改 数据源加载顺序。
	private final Map<String, DataSource> dataSourceMap = new LinkedHashMap<>();
	/**
	 * One entry per properties_config name; a later row with the same name replaces the earlier
	 * value.
	 */
	private final Map<String, String> configMap = new HashMap<>();

	//添加ConfigurableEnvironment
	@Autowired
	private ConfigurableEnvironment configurableEnvironment;

	/**
	 * Each failure is rethrown as a RuntimeException, so bean creation fails and the later steps
	 * never run.
	 */
	@PostConstruct
	public void initDatabase() {
		String database = null;
		try {
			// Touching EnvironmentStatic runs its static initializer if it has not run yet, and
			// that initializer throws when the context or any connection setting is missing.
			loadDriver(EnvironmentStatic.DATASOURCE_DRIVER_CLASS_NAME);
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
		Connection connection;
		try {
			connection = DriverManager.getConnection(EnvironmentStatic.DATASOURCE_URL, EnvironmentStatic.DATASOURCE_USERNAME, EnvironmentStatic.DATASOURCE_PASSWORD);
			database = environment.getRequiredProperty("spring.datasource.database");
			createDatabase(connection, database.trim());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		initSystemConfig(connection);
	}


	public void initSystemConfig(Connection connection){
		//获取ConfigurableEnvironment的属性源
		MutablePropertySources propertySources = configurableEnvironment.getPropertySources();
		String dataSourceSql = "select * from multi_data_source";
		loadDataSources(connection, dataSourceSql, propertySources);

		String sql = "select * from properties_config";
		loadProperties(connection, sql, propertySources);
	}

	private Map<String, DataSource> loadDataSources(Connection connection, String dataSourceSql, MutablePropertySources propertySources) {

		try {
			PreparedStatement ps = connection.prepareStatement(dataSourceSql);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String databaseUrlValue = rs.getString("database_url_value");
				String databaseNameValue = rs.getString("database_name_value");
				String databaseUserNameValue =  rs.getString("database_user_name_value");
				String databasePasswordValue = rs.getString("database_password_value");

				// The driver class comes from EnvironmentStatic for every row; only url, user name
				// and password come from the table.
				DataSource dataSource = DataSourceBuilder.create()
						.url(databaseUrlValue)
						.username(databaseUserNameValue)
						.password(databasePasswordValue)
						.driverClassName(EnvironmentStatic.DATASOURCE_DRIVER_CLASS_NAME)
						.build();

				// Keyed by database_name_value in query order. A repeated name replaces the
				// earlier DataSource but keeps its first position in the LinkedHashMap.
				dataSourceMap.put(databaseNameValue, dataSource);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return dataSourceMap;
	}

	private void loadProperties(Connection connection, String sql, MutablePropertySources propertySources) {
		try {
			PreparedStatement ps = connection.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();

			while (rs.next()) {
				String key = rs.getString("properties_name");
				String value = rs.getString("properties_value");
				// A null name or value makes System.setProperty throw, which ends up rethrown as
				// RuntimeException.
				System.setProperty(key, value);
				configMap.put(key, value);
			}
			Properties properties = new Properties();
			properties.putAll(configMap);
			PropertiesPropertySource constants = new PropertiesPropertySource("sharding-config", properties);

			// Property sources are searched in order. Putting the table values before the first
			// source whose name starts with applicationConfig makes them override that source and
			// every later one. Without such a source, addFirst puts them ahead of everything.
			Pattern p = Pattern.compile("^applicationConfig.*");
			String name = null;
			boolean flag = false;
			for (PropertySource<?> source : propertySources) {
				if(p.matcher(source.getName()).matches()){
					name = source.getName();
					flag = true;
					break;
				}
			}

			if(flag){
				propertySources.addBefore(name, constants);
			}else {
				propertySources.addFirst(constants);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void loadDriver(String driverClassName) throws ClassNotFoundException {
		Class.forName(driverClassName);
	}

	private void createDatabase(Connection connection, String database) throws Exception {
		// An identifier cannot be bound as a parameter, so the name is joined into the statement
		// text. IF NOT EXISTS leaves an existing database and its charset as they are.
		String sql = "CREATE DATABASE IF NOT EXISTS " + database + " DEFAULT CHARACTER SET utf8 ";
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			statement.execute();
		} catch (SQLException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs static/data.sql from the class path. Errors are printed, not thrown. A failing statement
	 * stops the rest of the file.
	 */
	public void executeSqlFile() {
		String sqlFile = "static/data.sql";

		try {
			Connection connection = DriverManager.getConnection(EnvironmentStatic.DATASOURCE_URL, EnvironmentStatic.DATASOURCE_USERNAME, EnvironmentStatic.DATASOURCE_PASSWORD);
			Statement statement = connection.createStatement();

			BufferedReader reader = new BufferedReader(new InputStreamReader(new ClassPathResource(sqlFile).getInputStream(), StandardCharsets.UTF_8));
			StringBuilder sqlQueries = new StringBuilder();
			String line;

			// Lines are joined with no separator, so "SELECT 1" followed by "FROM t;" runs as
			// "SELECT 1FROM t;". A statement runs only when a line ends exactly with ';', and text
			// after the last such line is never executed.
			while ((line = reader.readLine()) != null) {
				sqlQueries.append(line);

				if (line.endsWith(";")) {
					statement.execute(sqlQueries.toString());
					sqlQueries.setLength(0);
				}
			}

			reader.close();
			statement.close();
			connection.close();

			System.out.println("SQL file executed successfully.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live map in multi_data_source row order, not a copy.
	 */
	public Map<String, DataSource> getDataSourceMap() {
	return dataSourceMap;
	}

	public Map<String, String> getConfigMap() {
		return configMap;
	}
}
