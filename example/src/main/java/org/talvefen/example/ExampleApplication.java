package org.talvefen.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;
import org.talvefen.stub.secure.HeaderSignInFilter;

/**
 * Example host: the starter comes in through its auto-configuration, the sign-in service through
 * the stand-in filter.
 */
@SpringBootApplication
@Import(HeaderSignInFilter.class)
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
