-- Stand-in for a school's login script (the "Lua" of /User/GetSchoolList), talking to the school system stand-in.
-- The server puts school = "<ID>" and captcha = true/false before it; baseUrl, httpGet and httpPost come from the app.
local cookie = ""
local captchaUrl = ""

local function page(name)
	return baseUrl .. "/school/" .. school .. "/" .. name
end

local function escape(s)
	return (string.gsub(s, "[^%w]", function(c) return string.format("%%%02X", string.byte(c)) end))
end

function verifyType()
	if captcha then return 2 end
	return 1
end

function needConvertErrorMsg() return 0 end

function needUpdateCookieWhenVerifyCodeChanged() return 0 end

function needCookie() return 1 end

function retriveCookie()
	local body, setCookie = httpGet(page("login"), "")
	captchaUrl = string.gsub(string.match(body, '"captcha":"(.-)"') or "", "\\/", "/")
	cookie = setCookie
	return cookie
end

function retriveSecretCodeImageURl()
	return captchaUrl
end

-- (number, pwd) without a captcha; (cookie, number, pwd, code, identity) with one. Returns 1 on success, else 0 and a message.
function verifyStudentIDV2(...)
	local args = {...}
	local ck = ""
	if captcha then ck = table.remove(args, 1) end
	local form = "number=" .. escape(args[1]) .. "&pwd=" .. escape(args[2]) .. "&code=" .. escape(args[3] or "")
	local ok, body, setCookie, status = pcall(httpPost, page("verify"), form, ck)
	if not ok or status ~= 200 then return 0, "##failed##" end
	if string.find(body, '"state":true', 1, true) then return 1, "" end
	local message = string.match(body, '"value":"(.-)"')
	if message == nil or message == "" then return 0, "##failed_with_no_error_msg##" end
	return 0, message
end
