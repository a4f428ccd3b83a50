-- Auth module of the XMPP replacement setup: accounts as plain passwords (like internal_plain), and SASL
-- PLAIN accepts "user" as well as "user@<host>" (the app logs in as xmppUsername@xmppDomain).
-- It also tells the backend replacement when a user binds a resource, so that it resends unconfirmed pushes.
local new_sasl = require "util.sasl".new;
local nodeprep = require "util.encodings".stringprep.nodeprep;
local http = require "net.http";
local host = module.host;
local accounts = module:open_store("accounts");
local online_url = module:get_option_string("app_online_url", "http://127.0.0.1/yunwu/admin/xmpp/online.json?user=");
local provider = {};

function provider.get_password(username) return (accounts:get(username) or {}).password; end
function provider.test_password(username, password)
	local p = provider.get_password(username);
	return p ~= nil and p == password or nil;
end
function provider.set_password(username, password)
	local account = accounts:get(username);
	if not account then return nil, "Account not available."; end
	account.password = password;
	return accounts:set(username, account);
end
function provider.user_exists(username) return accounts:get(username) ~= nil or nil; end
function provider.users() return accounts:users(); end
function provider.create_user(username, password) return accounts:set(username, { password = password }); end
function provider.delete_user(username) return accounts:set(username, nil); end
function provider.get_sasl_handler()
	return new_sasl(host, {
		nodeprep = function (name)
			if name:sub(-#host - 1) == "@" .. host then name = name:sub(1, -#host - 2); end
			return nodeprep(name);
		end;
		plain = function (_, username)
			local p = provider.get_password(username);
			if not p then return "", nil; end
			return p, true;
		end;
	});
end
module:provides("auth", provider);

module:hook("resource-bind", function (event)
	http.request(online_url .. event.session.username, nil, function () end);
end);
