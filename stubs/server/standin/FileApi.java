package standin;

import static standin.State.map;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Files that pages and screens download or upload (Global.IP): the seed files in data/files plus what is
 * uploaded; a download names the file in Content-Disposition, as the app's downloader reads it.
 */
final class FileApi {
    /** file name → content */
    private static final Map<String, byte[]> FILES = new HashMap<>();

    private FileApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        m.put("/mobile/file/download.do", FileApi::download);
        m.put("/mobile/file/upload.do", FileApi::upload);
    }

    /** Keeps a file and returns the address it is downloaded from. */
    static synchronized String store(String name, byte[] content) throws Exception {
        FILES.put(name, content);
        return System.getProperty("yr.ip") + "/mobile/file/download.do?name=" + URLEncoder.encode(name, "UTF-8");
    }

    /** A stored or seed file, or null. */
    static synchronized byte[] file(String name) throws Exception {
        Path seed = Paths.get("stubs/server/data/files", name);
        if (!FILES.containsKey(name) && !name.contains("/") && Files.isRegularFile(seed)) {
            FILES.put(name, Files.readAllBytes(seed));
        }
        return FILES.get(name);
    }

    private static Object download(StandIn.Req r) throws Exception {
        byte[] content = file(r.p("name"));
        if (content == null) {
            StandIn.Raw missing = new StandIn.Raw("text/plain;charset=UTF-8", "文件不存在".getBytes("UTF-8"));
            missing.status = 404;
            return missing;
        }
        StandIn.Raw raw = new StandIn.Raw("application/octet-stream", content);
        raw.headers.put("Content-Disposition", "attachment; filename=" + URLEncoder.encode(r.p("name"), "UTF-8"));
        return raw;
    }

    /** A page's picture upload (multipart part "file"): the answer is handed to the page's callback. */
    private static Object upload(StandIn.Req r) throws Exception {
        Object[] part = r.files.get("file");
        if (part == null) {
            return map("code", 400, "msg", "没有文件");
        }
        return map("code", 200, "name", part[0], "size", ((byte[]) part[1]).length, "url", store((String) part[0], (byte[]) part[1]));
    }
}
