/*
 * Drives the example program over real HTTP: Book CRUD and batch changes, Excel import and export,
 * guest access, resource metadata, login sessions, request signing, file endpoints and error
 * replies. call adds an Authorization header when a token is given and sends String or JSONObject
 * bodies as JSON text; any other body, such as a multipart map, keeps the caller's headers. json
 * parses the reply. Each test instance has its own random author, so counts and filters see only
 * that test's books. openToGuests is static so JrsfExampleServicesTest can also check
 * AuthorityInterceptor directly. Settings changed through JrsfApplicationConfig are restored in
 * finally blocks.
 */
package examples.jrsf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.annotation.JrsfField;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.resource.ResourceViewModel;
import com.solvono.common.tools.EvImport;
import com.solvono.common.tools.EvString;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.server.authority.interceptor.AuthorityInterceptor;
import com.solvono.server.service.ResourceServiceBase;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.TempFile;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The framework's jobs through the example program (one test per job). All in one class so the
 * framework's static context holder points at this context while they run.
 */
@SpringBootTest(classes = JrsfExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JrsfExampleTest {

    @Autowired
    TestRestTemplate rest;

    @Autowired
    ApplicationContext context;

    final String author = "a" + EvString.getUUID().substring(0, 8);

    String call(HttpMethod method, String url, Object body, String token, HttpHeaders headers, Object... vars) {
        // The caller's header object is reused and changed in place, so files and requestSigning
        // can keep adding headers such as sign.
        HttpHeaders h = headers == null ? new HttpHeaders() : headers;
        if (token != null) {
            h.set("Authorization", token);
        }
        if (body instanceof String || body instanceof JSONObject) {
            h.setContentType(MediaType.APPLICATION_JSON);
            body = body.toString();
        }
        return rest.exchange(url, method, new HttpEntity<>(body, h), String.class, vars).getBody();
    }

    JSONObject json(HttpMethod method, String url, Object body, String token, Object... vars) {
        return JSONObject.parseObject(call(method, url, body, token, null, vars));
    }

    String login() {
        return json(HttpMethod.POST, "/api/Session", "{\"username\":\"admin\",\"password\":\"admin123\"}", null)
                .getJSONObject("data").getString("token");
    }

    /**
     * Whether the login check of @EnableAuthority (AuthorityInterceptor) lets a caller that is not
     * logged in reach the controller method of that name.
     */
    static boolean openToGuests(ApplicationContext context, String methodName) throws Exception {
        // Takes the first handler whose Java method has this name. get throws if no mapped method
        // has the name.
        HandlerMethod handler = context.getBean(RequestMappingHandlerMapping.class).getHandlerMethods().values().stream()
                .filter(h -> h.getMethod().getName().equals(methodName)).findFirst().get();
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Binds an empty request, with no Authorization header, for code that reads the current
        // request from RequestContextHolder. It is unbound in finally so it cannot leak into later
        // work on this thread.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            // A refusal can come back as false or as a JrsfServiceException, which must carry 401
            // and also counts as false. Any other exception propagates and fails the test.
            return new AuthorityInterceptor().preHandle(request, new MockHttpServletResponse(), handler);
        } catch (JrsfServiceException ex) {
            assertEquals(401, ex.getCode());
            return false;
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    JSONObject book(String name, Integer pages) {
        JSONObject book = new JSONObject();
        book.put("name", name);
        book.put("author", author);
        book.put("pages", pages);
        return book;
    }

    MultiValueMap<String, Object> multipart(String fileName, byte[] bytes) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // Overriding getFilename makes the part go out as a file with that name; the upload tests
        // rely on the name, for example to get a(1).txt.
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        return form;
    }

    @Test
    void resourceApi() {
        String token = login();
        JSONObject added = json(HttpMethod.POST, "/api/Book", book("B", 10), token).getJSONObject("data");
        String id = added.getString("id");
        // The creator comes from the logged-in user.
        assertEquals("u-admin", added.getString("creator"));
        added.put("pages", 11);
        json(HttpMethod.PUT, "/api/Book", added.toJSONString(), token);
        assertEquals(11, json(HttpMethod.GET, "/api/Book/" + id, null, token).getJSONObject("data").getIntValue("pages"));

        JSONObject gone = json(HttpMethod.POST, "/api/Book", book("D", 5), token).getJSONObject("data");
        JSONObject other = book("C", 5);
        other.put("author", "x" + author);
        JSONObject batch = new JSONObject();
        batch.put("insertObjects", new JSONArray(java.util.Arrays.asList(book("A", 5), book("C", 5), other)));
        batch.put("deleteObjects", new JSONArray(java.util.Arrays.asList(gone)));
        added.put("pages", 5);
        batch.put("updateObjects", new JSONArray(java.util.Arrays.asList(added)));
        // The batch inserts A and C under this author plus a C under another author, deletes D,
        // and brings B down to 5 pages.
        assertEquals(200, json(HttpMethod.POST, "/api/Book/batch", batch, token).getIntValue("code"));
        // two equality filters together, ordered by name, second page of two
        JSONObject page = json(HttpMethod.GET, "/api/Book?author=" + author + "&pages=5&orderBy=name desc&pageSize=2&pageIndex=2", null, token)
                .getJSONObject("data");
        // Author plus pages=5 leaves A, B and C, so 3. Sorted by name descending they are C, B, A;
        // pages of two make page 2 hold only A.
        assertEquals(3, page.getIntValue("total"));
        assertEquals("A", page.getJSONArray("rows").getJSONObject(0).getString("name"));
        String condition = "{\"author\":\"" + author + "\",\"name\":\"C\"}";
        // The condition JSON goes in as a URI variable. The C under the other author is excluded,
        // leaving 1.
        assertEquals(1, json(HttpMethod.GET, "/api/Book?condition={c}", null, token, condition)
                .getJSONObject("data").getIntValue("total"));
        // The author is posted as the raw body. D was deleted, so A, B and C make 3.
        assertEquals(3, json(HttpMethod.POST, "/api/Book/countByAuthor", author, token).getIntValue("data"));

        json(HttpMethod.DELETE, "/api/Book/" + id, null, token);
        assertNull(json(HttpMethod.GET, "/api/Book/" + id, null, token).get("data"));
    }

    @Test
    void importAndExport() throws Exception {
        String token = login();
        String name = "n" + author;
        HSSFWorkbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Sheet1");
        // A header row and two books; the second has 0 pages, which breaks validation.
        String[][] cells = {{"书名", "作者", "页数"}, {name, author, "100"}, {name + "x", author, "0"}};
        for (int r = 0; r < cells.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < 3; c++) {
                row.createCell(c).setCellValue(cells[r][c]);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        workbook.write(bos);
        JSONObject file = new JSONObject();
        file.put("base64", Base64.getEncoder().encodeToString(bos.toByteArray()));
        file.put("fileName", "books");
        file.put("fileType", "xls");
        // the row with 0 pages breaks @Min(1): it is reported and nothing is saved
        JSONArray rows = json(HttpMethod.POST, "/api/Book/importFile", file, token).getJSONObject("data").getJSONArray("Sheet1");
        // The report is keyed by sheet name. Nothing is saved, so the author's count stays 0.
        assertEquals("0", rows.getJSONObject(1).getJSONArray("errList").getJSONObject(0).getString("errType"));
        assertEquals(0, json(HttpMethod.POST, "/api/Book/countByAuthor", author, token).getIntValue("data"));
        cells[2][2] = "7";
        // The cell is fixed in both the array and the sheet, and the workbook is written again
        // before re-encoding.
        sheet.getRow(2).getCell(2).setCellValue("7");
        bos.reset();
        workbook.write(bos);
        file.put("base64", Base64.getEncoder().encodeToString(bos.toByteArray()));
        json(HttpMethod.POST, "/api/Book/importFile", file, token);
        assertEquals(2, json(HttpMethod.POST, "/api/Book/countByAuthor", author, token).getIntValue("data"));

        String condition = "{\"author\":\"" + author + "\"}";
        JSONObject exported = json(HttpMethod.GET, "/api/Book/exportFile?condition={c}", null, token, condition).getJSONObject("data");
        HSSFWorkbook back = new HSSFWorkbook(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(exported.getString("base64"))));
        // Three rows: the header plus the two imported books.
        assertEquals(3, back.getSheetAt(0).getPhysicalNumberOfRows());

        HttpHeaders h = new HttpHeaders();
        h.set("Authorization", token);
        byte[] xlsx = rest.exchange("/api/Book/export/excel?condition={c}", HttpMethod.GET, new HttpEntity<>(h), byte[].class, condition).getBody();
        h.setContentType(MediaType.MULTIPART_FORM_DATA);
        rest.exchange("/api/Book/import/excel", HttpMethod.POST, new HttpEntity<>(multipart("books.xlsx", xlsx), h), String.class);
        // Importing the xlsx export adds the same two books again, so 4.
        assertEquals(4, json(HttpMethod.POST, "/api/Book/countByAuthor", author, token).getIntValue("data"));

        // the file helpers: a CSV lands inside its folder; an xlsx written leaves no temp files, and
        // read gives its first sheet and leaves the file closed
        File dir = Files.createTempDirectory("evimport").toFile();
        EvImport.exportCSV(List.of(Map.of("a", 1)), dir.getPath() + File.separator, "a.csv");
        assertTrue(new File(dir, "a.csv").exists());
        File probe = TempFile.createTempFile("probe", ".tmp");
        probe.delete();
        // The probe file is created and deleted only to learn which directory POI TempFile uses,
        // where SXSSF sheet files are written.
        File tempDir = probe.getParentFile();
        FilenameFilter sxssf = (d, n) -> n.startsWith("poi-sxssf-sheet");
        int tempFiles = tempDir.list(sxssf).length;
        Map<String, List<Map<String, Object>>> sheets = new LinkedHashMap<>();
        sheets.put("b", List.of(Map.of("k", "b1")));
        sheets.put("a", List.of(Map.of("k", "a1")));
        File two = EvImport.mapToExcelFile(sheets, "two.xlsx");
        // The count of poi-sxssf-sheet files must not grow, so mapToExcelFile cleaned up its
        // temporaries.
        assertEquals(tempFiles, tempDir.list(sxssf).length);
        // LinkedHashMap keeps b before a, so with null excelToTable reads sheet b and finds b1.
        assertEquals("b1", EvImport.excelToTable(two, null).get(0).get("k"));
        assertFalse(isOpen(two));
        FileSystemUtils.deleteRecursively(dir);
        // The workbook was written in its own folder, which is removed whole.
        FileSystemUtils.deleteRecursively(two.getParentFile());
    }

    /** Whether this process holds the file open (Linux). */
    static boolean isOpen(File file) throws IOException {
        // Each entry in /proc/self/fd links to a file this process holds open; canonical paths
        // resolve those links for the comparison. Outside Linux, listFiles returns null.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (file.getCanonicalPath().equals(fd.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    void anonymousAccess() {
        String id = json(HttpMethod.POST, "/api/Book", book("An", 1), login()).getJSONObject("data").getString("id");
        assertEquals("An", json(HttpMethod.GET, "/anonymous/Book/" + id, null, null).getJSONObject("data").getString("name"));
        // Guests may read one book by id but may not add one or call countByAuthor; both get 401.
        assertEquals(401, json(HttpMethod.POST, "/anonymous/Book", book("No", 1), null).getIntValue("code"));
        assertEquals(401, json(HttpMethod.POST, "/anonymous/Book/countByAuthor", author, null).getIntValue("code"));
        // a filtered list uses the view-model getObjects, which BookService does not open to guests
        assertEquals(401, json(HttpMethod.GET, "/anonymous/Book?author=" + author, null, null).getIntValue("code"));
    }

    @Test
    void resourceMetadata() {
        JSONObject res = json(HttpMethod.GET, "/resource/Book", null, null).getJSONObject("data");
        assertEquals("图书", res.getString("displayName"));
        JSONObject name = res.getJSONArray("fields").getJSONObject(0);
        assertEquals("书名", name.getString("displayName"));
        // Field metadata comes from the Book view model's annotations: display name, a maximum
        // length of 50, and the type name.
        assertEquals(50, name.getIntValue("maxLength"));
        assertEquals("String", name.getString("fieldType"));
        assertEquals("图书", json(HttpMethod.GET, "/resource", null, null).getJSONArray("data").getJSONObject(0).getString("displayName"));

        // a field that is not public is left out; the children of a tree node are described once
        ResourceViewModel node = ReflectionTestUtils.invokeMethod(new ResourceServiceBase(), "analysisClass", NodeViewModel.class);
        assertEquals(1, node.getFields().size());
        // The related resource of the children list takes its name from NodeViewModel without the
        // ViewModel suffix: Node.
        assertEquals("Node", node.getFields().get(0).getRelObject().getResourceName());
    }

    static class NodeViewModel extends BaseViewModel {
        @JrsfField(isPublic = false)
        private String secret;
        private List<NodeViewModel> children;
    }

    @Test
    void loginAndLogout() throws Exception {
        // A wrong password and a missing username are both refused with a code other than 200.
        assertTrue(json(HttpMethod.POST, "/api/Session", "{\"username\":\"admin\",\"password\":\"x\"}", null).getIntValue("code") != 200);
        assertTrue(json(HttpMethod.POST, "/api/Session", "{\"password\":\"admin123\"}", null).getIntValue("code") != 200);
        String token = login();
        assertEquals(true, json(HttpMethod.DELETE, "/api/Session", null, token).getBoolean("data"));
        // After logout the old token still gets the add accepted, but no user is attached, so
        // creator is null.
        assertNull(json(HttpMethod.POST, "/api/Book", book("L", 1), token).getJSONObject("data").getString("creator"));

        String idle = login();
        JrsfApplicationConfig config = new JrsfApplicationConfig();
        // A 1-second timeout with a 1.5 s sleep makes the idle token expire. The finally block
        // puts the timeout back at 1800 seconds.
        config.setTokenTimeout(1L);
        try {
            Thread.sleep(1500);
            assertNull(json(HttpMethod.POST, "/api/Book", book("T", 1), idle).getJSONObject("data").getString("creator"));
        } finally {
            config.setTokenTimeout(1800L);
        }
    }

    @Test
    void requestSigning() {
        String token = login();
        HttpHeaders h = new HttpHeaders();
        h.set("nonce", "42");
        String uri = "/api/Book?author=" + author;
        // /api/sign computes the signature for this uri with nonce 42; the same header object,
        // still holding that nonce, goes with the signed requests.
        String sign = JSONObject.parseObject(call(HttpMethod.POST, "/api/sign", "{\"uri\":\"" + uri + "\"}", token, h)).getString("data");
        JrsfApplicationConfig config = new JrsfApplicationConfig();
        config.setEnableSignature(true);
        try {
            // With signing on, a request with no sign header is refused, the computed sign is
            // accepted, and one altered by a trailing digit is refused.
            assertTrue(json(HttpMethod.GET, uri, null, token).getIntValue("code") != 200);
            h.set("sign", sign);
            assertEquals(200, JSONObject.parseObject(call(HttpMethod.GET, uri, null, token, h)).getIntValue("code"));
            h.set("sign", sign + "0");
            assertTrue(JSONObject.parseObject(call(HttpMethod.GET, uri, null, token, h)).getIntValue("code") != 200);
        } finally {
            config.setEnableSignature(false);
        }
    }

    @Test
    void files() throws Exception {
        String dir = "t" + author;
        byte[] bytes = "hello".getBytes();
        HttpHeaders h = new HttpHeaders();
        h.setContentType(MediaType.MULTIPART_FORM_DATA);
        rest.exchange("/file/upload?path=" + dir, HttpMethod.POST, new HttpEntity<>(multipart("a.txt", bytes), h), String.class);
        JSONObject second = JSONObject.parseObject(rest.exchange("/file/upload?path=" + dir, HttpMethod.POST,
                new HttpEntity<>(multipart("a.txt", bytes), h), String.class).getBody());
        // A second upload under the same name is stored as a(1).txt, and msg returns that relative
        // path.
        assertEquals(dir + "/a(1).txt", second.getString("msg"));
        assertArrayEquals(bytes, rest.getForObject("/file/down?path=" + dir + "/a(1).txt", byte[].class));
        assertArrayEquals(bytes, rest.getForObject("/file/static/" + dir + "/a.txt", byte[].class));
        rest.delete("/file?path=" + dir + "/a(1).txt");
        // After deletion, the download answers with a text message instead of the file.
        assertTrue(rest.getForObject("/file/down?path=" + dir + "/a(1).txt", String.class).contains("不存在"));

        String base64 = JSONObject.parseObject(rest.exchange("/file/getBase64", HttpMethod.POST,
                new HttpEntity<>(multipart("a.txt", bytes), h), String.class).getBody()).getString("data");
        assertEquals(Base64.getEncoder().encodeToString(bytes), base64);
        // The Base64 text from getBase64 turns back into the same bytes through getFile.
        assertArrayEquals(bytes, rest.postForObject("/file/getFile", JSONObject.parseObject("{\"base64\":\"" + base64 + "\",\"fileType\":\"txt\"}"), byte[].class));

        HttpHeaders auth = new HttpHeaders();
        auth.setContentType(MediaType.MULTIPART_FORM_DATA);
        auth.set("Authorization", login());
        MultiValueMap<String, Object> form = multipart("cover.png", bytes);
        form.add("name", "Cover");
        form.add("author", author);
        // The upload creates a Book from the form fields and stores the file path in its cover
        // field, which the next line downloads.
        String cover = JSONObject.parseObject(rest.exchange("/file/upload/Book", HttpMethod.POST, new HttpEntity<>(form, auth), String.class).getBody())
                .getJSONObject("data").getString("cover");
        assertArrayEquals(bytes, rest.getForObject("/file/down?path=" + cover, byte[].class));
        // The same form sent without Authorization is refused with 401.
        assertEquals(401, JSONObject.parseObject(rest.exchange("/file/upload/Book", HttpMethod.POST, new HttpEntity<>(form, h), String.class).getBody()).getIntValue("code"));

        byte[] zip = rest.getForObject("/file/getLog", byte[].class);
        // under @EnableAuthority the logs are for logged-in users only
        assertFalse(openToGuests(context, "getLogFile"));
        // A zip archive starts with the bytes P and K.
        assertEquals('P', zip[0]);
        assertEquals('K', zip[1]);
        // the controller aspect logged the upload above: method, URI, time, caller address
        assertTrue(rest.getForObject("/file/log/info", String.class).contains("POST /file/upload/Book; 耗时:"));
    }

    @Test
    void errorsBecomeJrsfReturn() {
        // An unknown resource becomes a reply with code 404 whose message names it.
        JSONObject noService = json(HttpMethod.GET, "/api/NoSuchThing/1", null, null);
        assertEquals(404, noService.getIntValue("code"));
        assertTrue(noService.getString("msg").contains("NoSuchThing"));
        JSONObject noMethod = json(HttpMethod.POST, "/api/Book/noSuchMethod", "x", null);
        // An unknown custom method on a known resource becomes code 400 with this fixed message.
        assertEquals(400, noMethod.getIntValue("code"));
        assertEquals("No such method", noMethod.getString("msg"));
    }
}
