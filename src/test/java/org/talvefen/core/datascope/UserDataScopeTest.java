/*
 * Boots the example app on a random port and checks the user data scope end to end. Requests go
 * through TestRestTemplate with headers that the sign-in filter turns into a BladeUser, and the
 * returned row ids are compared with the rows each scope type should expose. Direct mapper calls
 * sign the user in by binding a mock request to the thread, and every test unbinds it afterwards.
 * Nested classes rerun one read in contexts whose properties switch the scope off or exclude
 * NoteMapper.
 */
package org.talvefen.core.datascope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.talvefen.core.datascope.enums.UserDataScopeEnum;
import org.talvefen.core.datascope.handler.ScopeModelHandler;
import org.talvefen.core.datascope.handler.UserDataScopeHandler;
import org.talvefen.core.datascope.interceptor.UserDataScopeInterceptor;
import org.talvefen.core.secure.BladeUser;
import org.talvefen.core.secure.utils.AuthUtil;
import org.talvefen.example.ExampleApplication;
import org.talvefen.example.Note;
import org.talvefen.example.NoteDeptMapper;
import org.talvefen.example.NoteMapper;

/**
 * Boots the example app and reads its notes as user 3 of department 20, affiliated with 10 and 30.
 * Rows (id: user, dept): 1: 1, 10; 2: 1, 1001; 3: 2, 1001; 4: 2, 1002; 5: 3, 20; 6: 4, 2001; 7: 4, 20; 8: 4, 30.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UserDataScopeTest {
	/**
	 * One parser serves all response bodies; reading trees keeps no state between calls.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Every row id, the expected answer when nothing is filtered out.
	 */
	private static final List<Long> ALL = ids(1, 2, 3, 4, 5, 6, 7, 8);

	@Autowired
	TestRestTemplate rest;
	@Autowired
	NoteMapper noteMapper;

	/**
	 * Boxes the ids in argument order, so expectations compare with equals against read results.
	 */
	static List<Long> ids(long... ids) {
		return LongStream.of(ids).boxed().collect(Collectors.toList());
	}

	/**
	 * GET /notes/{path} as user 3, with the other headers given in pairs, or as nobody after "anonymous".
	 */
	JsonNode get(String path, String... headers) throws Exception {
		HttpHeaders httpHeaders = new HttpHeaders();
		// The default identity is sent unless the first argument is "anonymous"; the length check
		// keeps headers[0] from being read on an empty array.
		if (headers.length == 0 || !headers[0].equals("anonymous")) {
			httpHeaders.add("user-id", "3");
			httpHeaders.add("user-dept-id", "20");
			httpHeaders.add("user-dept-ids", "10,30");
		}
		// An odd count means a leading "anonymous", so the pairs start at index 1, otherwise at 0.
		// Since set replaces, ("user-dept-id", "1001,30") overrides the default 20.
		for (int i = headers.length % 2; i < headers.length; i += 2) {
			httpHeaders.set(headers[i], headers[i + 1]);
		}
		ResponseEntity<String> response = rest.exchange("/notes/" + path, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class);
		// The body is the failure message, so a server error shows its cause.
		assertEquals(HttpStatus.OK, response.getStatusCode(), response.getBody());
		JsonNode body = JSON.readTree(response.getBody());
		// Page responses wrap their rows in "records"; unwrapping lets list and page endpoints be
		// read alike.
		return body.has("records") ? body.get("records") : body;
	}

	/**
	 * The ids of the rows that {@link #get} answers, in their order.
	 */
	static List<Long> ids(JsonNode rows) {
		List<Long> ids = new ArrayList<>();
		for (JsonNode row : rows) {
			// selectObjs answers bare numbers, entities carry "id", and map rows key the column as
			// "ID"; each case is reduced to the id.
			ids.add(row.isNumber() ? row.asLong() : row.has("id") ? row.get("id").asLong() : row.get("ID").asLong());
		}
		return ids;
	}

	/**
	 * The ids of the rows that GET /notes/{path} answers, sorted.
	 */
	List<Long> read(String path, String... headers) throws Exception {
		List<Long> ids = ids(get(path, headers));
		// Natural order, since scoped reads promise no row order; callers that check order use get
		// directly.
		ids.sort(null);
		return ids;
	}

	/**
	 * Signs user 3, of scope type 0, in for a call that does not come through HTTP.
	 */
	static void signInUser3() {
		// User 3 with type 0, which the HTTP tests expect to return row 5 alone; no department is
		// set.
		BladeUser user = new BladeUser();
		user.setUserId(3L);
		user.setDataScopeType("0");
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The mock request holds the user under the attribute AuthUtil reads, so mapper calls
		// outside HTTP see user 3.
		request.setAttribute(AuthUtil.BLADE_USER_REQUEST_ATTR, user);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@AfterEach
	void signOut() {
		// Clears the thread-bound request so that a user signed in by one test does not reach the
		// next test on the same thread.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void plugsIntoBootAndMyBatis(@Autowired SqlSessionFactory sqlSessionFactory, @Autowired UserDataScopeInterceptor interceptor,
								 @Autowired ScopeModelHandler scopeModelHandler, @Autowired UserDataScopeHandler dataScopeHandler) {
		// Injecting the three other beans already fails the test if any is missing; the assertion
		// adds that the interceptor is registered with MyBatis.
		assertTrue(sqlSessionFactory.getConfiguration().getInterceptors().contains(interceptor));
	}

	@Test
	void scopesTheSixBaseReads() throws Exception {
		for (String path : new String[]{"list", "by-map", "maps", "objs", "page", "maps-page"}) {
			// Under type 1 every base read, paged or not, must yield rows 5 and 7, the two in
			// department 20.
			assertEquals(ids(5, 7), read(path, "user-data-scope", "1"), path);
		}
	}

	@Test
	void scopesAnAnnotatedMethodWithItsFieldsAndOrder() throws Exception {
		// Left unsorted, because the order comes from the annotation's "id desc".
		JsonNode rows = get("titles", "user-data-scope", "2");
		assertEquals(ids(7, 6, 5), ids(rows));
		// Only the id and title columns come back, and map keys are upper-case, so row 7's title
		// is read as "TITLE".
		assertEquals(2, rows.get(0).size(), rows.toString());
		assertEquals("audit", rows.get(0).get("TITLE").asText());
	}

	@Test
	void eachScopeTypeSeesItsRows() throws Exception {
		// With the rows above: type 0 expects own rows, 1 department 20, and 2 adds row 6 of
		// department 2001. Type 3 expects the affiliated departments 10 and 30, 4 adds departments
		// 1001 and 1002, and 5 expects rows 5 and 6.
		assertEquals(ids(5), read("list", "user-data-scope", "0"));
		assertEquals(ids(5, 7), read("list", "user-data-scope", "1"));
		assertEquals(ids(5, 6, 7), read("list", "user-data-scope", "2"));
		assertEquals(ids(1, 8), read("list", "user-data-scope", "3"));
		assertEquals(ids(1, 2, 3, 4, 8), read("list", "user-data-scope", "4"));
		assertEquals(ids(5, 6), read("list", "user-data-scope", "5"));
		// without a type of its own the user sees their own rows, and with an unknown type none
		assertEquals(ids(5), read("list"));
		assertEquals(ids(), read("list", "user-data-scope", "9"));
		// a user in several departments
		assertEquals(ids(2, 3, 8), read("list", "user-data-scope", "1", "user-dept-id", "1001,30"));
		// Here user-dept-id holds several departments: with type 2, 1001 brings rows 2 and 3, and
		// 20 brings rows 5, 6 and 7.
		assertEquals(ids(2, 3, 5, 6, 7), read("list", "user-data-scope", "2", "user-dept-id", "1001,20"));
		// With type 5 and departments 10 and 20, rows 2 to 6 are expected but not row 1 of
		// department 10.
		assertEquals(ids(2, 3, 4, 5, 6), read("list", "user-data-scope", "5", "user-dept-id", "10,20"));
	}

	@Test
	void headersAndRolesOverrideTheType() throws Exception {
		// menu-auth 2 replaces the user's type 0, giving the type 2 answer.
		assertEquals(ids(5, 6, 7), read("list", "user-data-scope", "0", "menu-auth", "2"));
		// dept-id narrows the answer to one of the user's departments: 30 leaves row 8.
		assertEquals(ids(8), read("list", "user-data-scope", "0", "menu-auth", "2", "dept-id", "30"));
		// a department that is not the user's does not narrow
		assertEquals(ids(5, 6, 7), read("list", "user-data-scope", "0", "menu-auth", "2", "dept-id", "1001"));
		// A role list that includes an administrator role sees every row, whatever the type, even
		// when it also holds other roles.
		assertEquals(ALL, read("list", "user-data-scope", "0", "user-role", "admin"));
		assertEquals(ALL, read("list", "user-data-scope", "0", "user-role", "editor,administrator"));
		// dept_admin does not count as such a role, so type 0 still applies.
		assertEquals(ids(5), read("list", "user-data-scope", "0", "user-role", "dept_admin"));
	}

	@Test
	void passesThroughWhatIsNotAScopedReadOfASignedInUser(@Autowired NoteDeptMapper noteDeptMapper) throws Exception {
		// Without a user-id header no BladeUser is attached, and the read is not scoped.
		assertEquals(ALL, read("list", "anonymous"));

		signInUser3();
		// The scoped list returns own row 5 only.
		assertEquals(1, noteMapper.selectList(null).size());
		// Counting is not scoped, so all eight rows are counted.
		assertEquals(8, noteMapper.selectCount(null));
		// NoteDeptMapper matches the default exclusion, so it returns every row.
		assertEquals(8, noteDeptMapper.selectList(null).size());
		// Row 8 is not the user's, yet loading it and updating it by id both succeed; updateById
		// returns the number of rows changed.
		Note note = noteMapper.selectById(8L);
		assertEquals(1, noteMapper.updateById(note));
	}

	@Test
	void scopeTypeOfACode() {
		// Known codes map to their types, while 6 and null both map to null.
		assertEquals(UserDataScopeEnum.AFFILIATED_DEPT, UserDataScopeEnum.of(3));
		assertNull(UserDataScopeEnum.of(6));
		assertNull(UserDataScopeEnum.of(null));
	}

	/**
	 * A signed-in user reads every row in a context whose properties turn the scope off.
	 */
	abstract static class ReadsEveryRow {
		@Test
		void readsEveryRow(@Autowired NoteMapper noteMapper) {
			signInUser3();
			// Each subclass runs this read in its own context, where all eight rows must come
			// back.
			assertEquals(8, noteMapper.selectList(null).size());
		}
	}

	@Nested
	@TestPropertySource(properties = "blade.user-data-scope.enabled=false")
	class Disabled extends ReadsEveryRow {
	}

	@Nested
	@TestPropertySource(properties = "blade.user-data-scope.mapper-exclude=NoteMapper")
	class MapperExcluded extends ReadsEveryRow {
	}
}
