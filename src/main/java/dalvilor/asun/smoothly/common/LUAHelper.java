/*
 * Makes the luaj interpreter look like the Lua C API. A state is a handle number, and values move
 * through a per-state stack. Typical order: LUANewState, LUAOpenLibs, LUALoadExts, LUALoadBuffer
 * (pushes the compiled chunk), LUAPutString for each argument, LUAPCall, then read results with
 * LUAToString/LUAToInteger using stack indexes. Only LUAPCall removes values; results and error
 * messages stay on the stack until a later call consumes them. States are never released.
 */
package dalvilor.asun.smoothly.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

import dalvilor.asun.smoothly.http.HttpUtil;

/**
 * Lua运行环境(luaj), 按Lua C API的栈方式调用; 状态用非0的整数句柄表示
 *
 * 扩展库(LUALoadExts)给脚本的函数:
 * httpGet(url, cookie) 与 httpPost(url, data, cookie) -> body, setCookie, status
 *   (body为原始字节; setCookie为响应Set-Cookie的"name=value"用"; "连接; 不跟随重定向;
 *    httpPost以 application/x-www-form-urlencoded 发送data的原始字节)
 * baseUrl -> 应用所用的服务器地址
 */
public class LUAHelper {

	/**
	 * The two lists run in parallel: index i holds the Globals and the stack of handle i+1.
	 */
	private static final List<Globals> globalsList = new ArrayList<Globals>();
	private static final List<List<LuaValue>> stacks = new ArrayList<List<LuaValue>>();

	public static int LUANewState() {
		Globals globals = new Globals();
		// Installing LoadState and LuaC lets Globals.load compile Lua source text; without them
		// LUALoadBuffer could not turn a script into a function.
		LoadState.install(globals);
		LuaC.install(globals);
		globalsList.add(globals);
		stacks.add(new ArrayList<LuaValue>());
		// The handle is the list size after the add, so the first state is 1 and a handle is never
		// 0. Every method maps it back with L - 1.
		return globalsList.size();
	}

	public static void LUAOpenLibs(int L) {
		// A handle that was never returned by LUANewState throws IndexOutOfBoundsException here.
		Globals globals = globalsList.get(L - 1);
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
	}

	/** 编译脚本并压栈; 出错时压入错误信息, 返回3(LUA_ERRSYNTAX) */
	public static int LUALoadBuffer(int L, String buff, int len, String name) {
		try {
			// Only the first len characters are compiled, and a len larger than the string throws
			// before compiling starts. The chunk is pushed as a function and is not run; LUAPCall
			// runs it.
			push(L, globalsList.get(L - 1).load(buff.substring(0, len), name));
			return 0;
		} catch (LuaError e) {
			// String.valueOf turns a null message into the text "null", so a string is always
			// pushed.
			push(L, LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 3;
		}
	}

	public static void LUALoadExts(int L) {
		Globals globals = globalsList.get(L - 1);
		globals.set("baseUrl", HttpUtil.url("https://203.0.113.10:806"));
		globals.set("httpGet", new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				// The URL is required (checkjstring raises a LuaError otherwise). The cookie is
				// optional and defaults to "".
				return http(args.checkjstring(1), null, args.optjstring(2, ""));
			}
		});
		globals.set("httpPost", new VarArgFunction() {
			public Varargs invoke(Varargs args) {
				// checkstring keeps the argument as a LuaString, so http can send its raw bytes
				// without any charset conversion.
				return http(args.checkjstring(1), args.checkstring(2), args.optjstring(3, ""));
			}
		});
	}

	/** 弹出函数和nargs个参数并调用, 压入nresults个结果; 运行出错时压入错误信息, 返回2(LUA_ERRRUN) */
	public static int LUAPCall(int L, int nargs, int nresults, int errfunc) {
		List<LuaValue> stack = stacks.get(L - 1);
		// The function sits just below its arguments. For example, with stack [f, a, b] and nargs
		// 2, base is 0.
		int base = stack.size() - nargs - 1;
		LuaValue function = stack.get(base);
		// Arguments are copied out before the next line clears the same subList view. After that,
		// the function and its arguments are gone from the stack whether or not the call succeeds.
		LuaValue[] args = stack.subList(base + 1, stack.size()).toArray(new LuaValue[nargs]);
		stack.subList(base, stack.size()).clear();
		try {
			Varargs results = function.invoke(args);
			// A negative nresults pushes every returned value. A positive one pushes exactly that
			// many, and arg(i) past the end gives nil. For example, nresults 3 with one return
			// value pushes value, nil, nil.
			for (int i = 1; i <= (nresults < 0 ? results.narg() : nresults); i++) {
				stack.add(results.arg(i));
			}
			return 0;
		} catch (LuaError e) {
			// Only the error message is left where the function used to be, so LUAToString(L, -1)
			// reads it.
			stack.add(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return 2;
		}
	}

	public static void LUAGetGlobal(int L, String name) {
		push(L, globalsList.get(L - 1).get(name));
	}

	public static void LUAPutString(int L, String s) {
		// A Java null becomes Lua nil rather than an empty string.
		push(L, s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	public static int LUAToInteger(int L, int idx) {
		return get(L, idx).toint();
	}

	public static String LUAToString(int L, int idx) {
		LuaValue value = get(L, idx);
		return value.isstring() ? value.tojstring() : null;
	}

	/** 读取GBK(GB18030)字节的字符串 */
	public static String LUAToUTFString(int L, int idx) {
		LuaValue value = get(L, idx);
		if (!value.isstring()) {
			return null;
		}
		LuaString s = value.strvalue();
		// Decodes the string's raw bytes as GB18030 instead of using tojstring, so Chinese text
		// produced by scripts comes out correctly.
		return new String(s.m_bytes, s.m_offset, s.m_length, Charset.forName("GB18030"));
	}

	private static void push(int L, LuaValue value) {
		stacks.get(L - 1).add(value);
	}

	private static LuaValue get(int L, int idx) {
		List<LuaValue> stack = stacks.get(L - 1);
		// Positive indexes count from the bottom starting at 1; negative ones count from the top.
		// With 3 values, 1 maps to 0 and -1 maps to 2. Index 0 or any out-of-range index gives nil
		// instead of throwing.
		int i = idx < 0 ? stack.size() + idx : idx - 1;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private static Varargs http(String url, LuaString data, String cookie) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so a 3xx status and its Set-Cookie headers reach the
			// script as they are.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Cookie", cookie);
			if (data != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(data.m_bytes, data.m_offset, data.m_length);
				out.close();
			}
			// This call sends the request (and the body written above) and waits for the status
			// line.
			int status = conn.getResponseCode();
			String setCookie = "";
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line has a null key and never matches. Only the part before the first
				// ";" of each Set-Cookie is kept, so "a=1; Path=/" and "b=2; HttpOnly" become
				// "a=1; b=2".
				for (int i = 0; "Set-Cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
					setCookie += (setCookie.length() == 0 ? "" : "; ") + header.getValue().get(i).split(";")[0];
				}
			}
			// For 4xx and 5xx responses the body comes from the error stream, which can be null;
			// the loop below checks for that and returns an empty body.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			return LuaValue.varargsOf(new LuaValue[] { LuaValue.valueOf(body.toByteArray()),
					LuaValue.valueOf(setCookie), LuaValue.valueOf(status) });
		} catch (IOException e) {
			// Turning IOException into LuaError makes a network failure surface as a Lua error, so
			// LUAPCall returns 2 with this text.
			throw new LuaError(e.toString());
		}
	}
}
