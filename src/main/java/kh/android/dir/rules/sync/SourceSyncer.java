/*
 * Downloads rule sources from GitHub and merges their rules into the local rule database.
 * performSync first records the selected rule of every conflict group that holds two or more
 * rules. fetchMetadata then refreshes each source's metadata. For each valid source, the newest
 * commit is compared with the stored stable commit, and the zipball is downloaded, parsed and
 * diffed into the database by applyRules. resolveConflicts finally restores the recorded
 * selections. All progress and errors are reported as leveled SyncListener messages, and the
 * shared success flag collects partial failures across these steps.
 */
package kh.android.dir.rules.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.github.GitHubService;
import com.github.branches.Commit;
import com.google.gson.JsonParseException;
import com.taotao.cleaner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kh.android.dir.Dir;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleManager;
import kh.android.dir.rules.source.RepoInfo;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.source.Source;
import kh.android.dir.rules.source.SourceParser;
import kh.android.dir.rules.source.SourceResult;
import kh.android.dir.util.Prefs;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class SourceSyncer {
	private final GitHubService githubApi;
	private final OkHttpClient httpClient;
	private final SyncListener listener;

	private final Logger logger = XLog.tag("Sync").build();

	/**
	 * When true, network and invalid-data failures are rethrown as Throwable, and performSync
	 * turns them into one error message and a false result; when false they become level-3
	 * messages and the sync goes on.
	 */
	private boolean throwOnError;

	/**
	 * Starts true and is cleared by a skipped, unparsable or failed source; an up-to-date source
	 * or an empty commit list leaves it unchanged.
	 */
	private volatile boolean success = true;

	/**
	 * Maps a conflict group path to its selected rule id, captured before any rule is replaced so
	 * resolveConflicts can reapply the choice.
	 */
	private Map<String, Long> savedSelections = new HashMap<>(5);

	private final Context context;

	private SourceSyncer(GitHubService githubApi, SyncListener listener, boolean throwOnError, Context context) {
		this.githubApi = githubApi;
		// Metadata requests reuse the GitHub service's own OkHttp client.
		this.httpClient = githubApi.getHttpClient();
		this.listener = listener;
		this.throwOnError = throwOnError;

		this.context = context;
	}

	private SourceSyncer(GitHubService githubApi, SyncListener listener, Context context) {
		this(githubApi, listener, false, context);
	}

	SourceSyncer(SyncListener listener, Context context) {
		this(new GitHubService(), listener, context);
	}

	/**
	 * Starts SyncService with the listener wrapped in an intent extra and returns without waiting
	 * for the sync.
	 */
	public static void startSync(SyncListener syncListener, Context context) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra(SyncService.EXTRA_LISTENER, SyncService.ListenerHolder.wrap(syncListener));
		context.startService(intent);
	}

	/**
	 * Sync files from remote (github), blocks thread
	 *
	 * @return true if successful
	 */
	public static boolean runSync(SyncListener listener, Context context) {
		// A no-op listener lets every later step call the listener without null checks.
		if (listener == null) {
			listener = new SyncListener() {
				@Override
				public void onProgress(int percentage) { }

				@Override
				public void onMessage(CharSequence message, int level) { }

				@Override
				public void onComplete(boolean successfully) { }
			};
		}

		// A fresh syncer per call, so savedSelections and success never carry over between syncs.
		return new SourceSyncer(listener, context).performSync();
	}

	/**
	 * Sources without repo info are reported and left out of the results. For the others, a
	 * freshly parsed Source gets the stored id and stable commit before it is saved, so the saved
	 * copy keeps those values rather than the parsed ones.
	 */
	private List<SourceResult> fetchMetadata() throws Throwable {
		// first we need to fetch metadata
		List<SourceResult> results = new ArrayList<>(10);
		SourceResult result;

		for (Source source : RuleSource.getAll()) {
			RepoInfo info = source.getInfo();
			if (info == null) {
				listener.onMessage(String.format("%1$s - Missing info", source.getTitle()), 3);
				continue;
			}
			listener.onMessage(String.format("Metadata of %1$s/%2$s %3$s", info.userName, info.repo, info.tree), 0);

			result = fetchSourceMetadata(info);

			if (result.getSource() != null) {
				Source source1 = result.getSource();
				source1.set_id(source.get_id());
				source1.setStableCommit(source.getStableCommit());
				result.setSource(source1);
				RuleSource.save(source1);
			}
			results.add(result);

			// Code -1 means a network failure and -2 invalid metadata; any other remote result (an
			// HTTP error code) gets no message here but is still added and later skipped by
			// performSync.
			if (!result.isLocal()) {
				if (result.getCode() == -1) {
					String msg = Dir.getContext().getString(R.string.source_sync_err_net, result.getMessage());
					if (throwOnError) {
						throw new Throwable(msg);
					} else {
						listener.onMessage(msg, 3);
					}
				} else if (result.getCode() == -2) {
					// invalid
					String msg = Dir.getContext().getString(R.string.error_source_invalid_no_info);
					if (throwOnError) {
						throw new Throwable(msg);
					} else {
						listener.onMessage(msg, 3);
					}
				}
			}
			// splitter
			listener.onMessage("", 0);
		}
		return results;
	}

	boolean performSync() {
		String msg;

		try {
			logger.i("Syncing");
			listener.onMessage("Backing up your conflict managing settings", 0);
			// Only groups with two or more rules are backed up, the same filter resolveConflicts
			// applies.
			Stream.of(ConflictGroup.Companion.getAllGroups())
					.forEach((group) -> {
						List<Rule> rules = group.findRules();
						if (!rules.isEmpty() && rules.size() != 1) {
							savedSelections.put(group.getPath(), group.getSelectedRuleId(context));
						}
					});

			// May throw when throwOnError is set; the catch below reports it.
			List<SourceResult> metadata = fetchMetadata();

			// now process
			SourceResult result;
			Source source;
			for (Iterator<SourceResult> iterator = metadata.iterator(); iterator.hasNext(); ) {
				result = iterator.next();
				listener.onMessage("=== Starting " + result.getTitle(), 0);

				// A non-local result carries no Source, so it must be skipped before getSource is
				// used.
				if (!result.isLocal()) {
					success = false;
					// not valid, skip
					listener.onMessage(String.format("Source %1$s not valid, skipping", result.getTitle()), 2);
					continue;
				}

				source = result.getSource();
				String sourceName = String.format("%1$s (%2$s)", source.getTitle(), source.getInfo().tree);
				RepoInfo info = source.getInfo();

				listener.onMessage(String.format("Downloading %1$s:", sourceName), 0);

				// Synchronous Retrofit call; index 0 of the returned list is treated as the latest
				// commit.
				Response<List<Commit>> commitListResponse = githubApi.getCommits(info.userName, info.repo, info.tree).execute();
				if (commitListResponse.isSuccessful() && commitListResponse.body() != null) {
					List<Commit> commits = commitListResponse.body();
					if (commits.isEmpty()) {
						listener.onMessage("Commit list is empty", 3);
						continue;
					}
					Commit latestCommit = commits.get(0);
					listener.onMessage("Latest: " + latestCommit.getSha(), 0);
					listener.onMessage("Current: " + source.getStableCommit(), 0);
					// The stable commit advances only after rules were applied.
					if (RuleSource.isUpToDate(latestCommit, source.getStableCommit())) {
						listener.onMessage("Already latest", 1);
						continue;
					}
					SourceParser parser = parseRulesArchive(source, source.getInfo());
					if (parser == null) {
						listener.onMessage("Cannot parse", 3);
						success = false;
						continue;
					}
					listener.onMessage("Installing...", 0);
					applyRules(parser, source);
					source.setStableCommit(latestCommit.getSha());
					RuleSource.save(source);
					listener.onMessage("Installation of " + source.getInfo().repo + " successfully done", 1);
				} else {
					success = false;
					// Both branches clear success; a 404 gets a shorter message than other HTTP
					// failures.
					if (commitListResponse.code() == 404) {
						// dont bother to throw error
						listener.onMessage(String.format("%1$s: stable json not found", sourceName), 3);
					} else {
						// not exist or fail for some reason
						listener.onMessage(String.format("%1$s: err %2$s, skipping", sourceName, commitListResponse.message()), 3);
					}
				}
			}

			listener.onMessage("=== Processing conflict (DO NOT EXIT DIR)", 0);
			resolveConflicts();
			// Level 1 (good) when every source succeeded, otherwise level 2 (warning).
			listener.onMessage("Finished", success ? 1 : 2);
			return success;
		} catch (Throwable e) {
			msg = Log.getStackTraceString(e);
		}

		listener.onMessage(msg, 3);
		return false;
	}

	private void resolveConflicts() {
		// For each group with two or more rules, the saved selection wins, otherwise the first
		// rule. If that id no longer exists in the database, the first rule is used. Example:
		// rules [7, 9] with saved 9 keeps 9 and gives 7 status 2; with saved 4 already deleted, 7
		// is selected.
		Stream.of(ConflictGroup.Companion.getAllGroups()).forEach((group) -> {
			List<Rule> rules = group.findRules();
			if (rules.isEmpty() || rules.size() == 1) {
				return;
			}

			long targetId;
			if (savedSelections.containsKey(group.getPath())) {
				targetId = savedSelections.get(group.getPath());
			} else {
				targetId = rules.get(0).getId();
			}

			Rule local = DirDatabase.getInstance().getRuleDao().getRuleById(targetId);
			if (local == null) {
				// pick first
				targetId = rules.get(0).getId();
				local = DirDatabase.getInstance().getRuleDao().getRuleById(targetId);
			}
			// The chosen rule is reset and saved before the group records it as selected.
			local.reset();
			RuleManager.updateRules(local);

			group.setSelectedRuleId(context, targetId);

			long finalTargetId = targetId;
			// every other rule of the group gets state 2
			List<Rule> toDisable = Stream.of(rules)
					.filter((item) -> {
						return item.getId() != finalTargetId;
					})
					.map((item) -> {
						item.setEnableStatus(2);
						return item;
					})
					.collect(Collectors.toList());

			// Every rule of the group other than the target is written back with enable status 2.
			RuleManager.updateRules(toDisable.toArray(new Rule[]{}));
		});
	}

	private SourceResult fetchSourceMetadata(RepoInfo info) {
		// The request accepts a cached response up to one day old, so repeated syncs within a day
		// may not hit the network.
		CacheControl cacheControl = new CacheControl.Builder().maxAge(1, TimeUnit.DAYS).build();

		String url = Source.create(info).getUrl();
		logger.d("Url: " + url);

		Call call = httpClient.newCall(new Request.Builder().cacheControl(cacheControl).url(url).build());

		// The title is the repo name plus the tree unless the tree is "master", e.g. repo "rules"
		// on tree "dev" gives "rules dev".
		String title = info.repo;
		if (!info.tree.equals("master")) {
			title += " " + info.tree;
		}
		SourceResult result;
		try {
			okhttp3.Response response = call.execute();
			// An HTTP failure keeps the server's status code as the result code; the response is
			// closed here because its body is never read.
			if (!response.isSuccessful()) {
				// fail, return
				result = SourceResult.remote(title, url, response.code(), response.message());
				response.close();
			} else {
				// parse
				Source source = RuleSource.parseSource(response.body().string(), info);
				// A body that parses to nothing, or to a Source without a title, counts as invalid
				// (-2) just like a JSON parse error.
				if (source == null || source.getTitle() == null) {
					result = SourceResult.remote(title, url, -2, Dir.getContext().getString(R.string.error_source_invalid, info.userName));
				} else {
					source.setInfo(info);
					result = SourceResult.local(title, source);
				}
			}
		} catch (IOException e) {
			// general net failure
			result = SourceResult.remote(title, url, -1, e.getMessage());
		} catch (JsonParseException e) {
			result = SourceResult.remote(title, url, -2, Dir.getContext().getString(R.string.error_source_invalid, info.userName));
		}
		return result;
	}

	/**
	 * Returns null on a download, archive or parse failure, unless throwOnError turns it into a
	 * Throwable; IOException and ZipException count as network errors, JsonParseException as invalid data.
	 */
	private SourceParser parseRulesArchive(Source source, RepoInfo info) throws Throwable {
		try {
			ResponseBody body = (ResponseBody) githubApi.getArchive(info.userName, info.repo, "zipball", info.tree)
					.execute()
					.body();
			// A failed download has no body and counts as a network error.
			if (body == null) {
				throw new IOException("Archive download failed");
			}

			listener.onMessage("Parsing", 0);

			// The zipball is written to a cache file first because SourceParser reads from a File.
			File saveFile = saveArchive(body);
			if (saveFile == null) {
				// A save failure returns null without throwing, even when throwOnError is set.
				listener.onMessage("Cannot insert zip file", 3);
				return null;
			}
			SourceParser parser = new SourceParser(saveFile, source, Dir.getContext());
			boolean succ;
			try {
				succ = parser.parseArchive();
			} finally {
				// cleanup runs whether parseArchive returns or throws, and it runs before the
				// parser is returned, so callers only read the parser after cleanup.
				parser.cleanup();
			}
			if (succ) {
				return parser;
			} else {
				return null;
			}
		} catch (IOException | JsonParseException | ZipException e) {
			String msg;
			logger.e("downloadAndPrintln()", e);
			if (e instanceof IOException || e instanceof ZipException) {
				msg = Dir.getContext().getString(R.string.source_sync_err_net, info.repo);
				if (this.throwOnError) {
					throw new Throwable(msg);
				} else {
					listener.onMessage(msg, 3);
				}
			} else {
				msg = String.format("%1$s\n%2$s", Dir.getContext().getString(R.string.error_source_invalid_no_info), Log.getStackTraceString(e));
				if (this.throwOnError) {
					throw new Throwable(msg);
				} else {
					listener.onMessage(msg, 3);
				}
			}
			return null;
		}
	}

	/**
	 * Outcome of comparing one parsed rule with the local rules; EQUAL pairs cause no database
	 * write.
	 */
	private enum DiffResult {
		EQUAL,
		/**
		 * Matched a local rule, but some of its fields differ
		 */
		NON_EQUAL,
		ADD,
		DEL,
		;
	}

	/**
	 * Diffs the parsed rules against the local ones and applies deletions, insertions and updates
	 */
	private void applyRules(SourceParser parser, Source source) {
		// all rules in repo
		List<Rule> cloudList = parser.getRules();
		listener.onMessage(String.format("Adding %1$s rules", cloudList.size()), 0);

		// diff with current
		List<Rule> localList = DirDatabase.getInstance().getRuleDao().getRulesForSources();

		listener.onMessage("Calculating changes", 0);
		// Each cloud rule is matched to local rules with the same path key, then narrowed to those
		// of the same source info, and the first such match is paired. Example: cloud
		// "/sdcard/foo" from source A, with a local "/sdcard/foo" only from source B, pairs with
		// null and becomes ADD, leaving B's rule alone.
		Map<CloudLocalPair, DiffResult> toCheck = Stream.of(cloudList)
				.map((cloud) -> {
					List<Rule> matchedPath = Stream.of(localList)
							.filter((local) -> {
								// compare keyed path
								return pathKey(local).equals(pathKey(cloud));
							})
							.collect(Collectors.toList());
					if (matchedPath.isEmpty()) {
						return new CloudLocalPair(cloud, null);
					}
					// same path, now compare the source info
					List<Rule> matchedSource = Stream.of(matchedPath).filter((local) -> {
						return local.getSource().getInfo().equals(cloud.getSource().getInfo());
					}).collect(Collectors.toList());
					if (matchedSource.isEmpty()) {
						// also no, add
						return new CloudLocalPair(cloud, null);
					}
					// take the first match
					Rule matchedRule = matchedSource.get(0);
					return new CloudLocalPair(cloud, matchedRule);
				})
				.collect(Collectors.toMap((item) -> item, (item) -> {
					Rule cloud = item.getCloud(), local = item.getLocal();
					// A missing local match is an insert; the fields checked below decide between
					// EQUAL and NON_EQUAL.
					if (cloud == null || local == null) {
						return DiffResult.ADD;
					}
					// Authors are copied on update but not compared here, so a change of authors
					// alone leaves the rule EQUAL and it is not updated.
					if (!Objects.equals(cloud.getTitle(), local.getTitle())) {
						return DiffResult.NON_EQUAL;
					}
					if (!cloud.getPackages().equals(local.getPackages())) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getMode() != local.getMode()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.isNeedUninstall() != local.isNeedUninstall()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.isCarefullyClean() != local.isCarefullyClean() || cloud.isCarefullyReplace() != local.isCarefullyReplace()) {
						return DiffResult.NON_EQUAL;
					}
					if (!cloud.getDir().equals(local.getDir())) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getEnableStatus() != local.getEnableStatus()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.isFile() != local.isFile()) {
						return DiffResult.NON_EQUAL;
					}
					return DiffResult.EQUAL;
				}));

		// local rules of a synced source whose path is no longer in the cloud get deleted
		toCheck.putAll(Stream.of(localList)
				.filter((local) -> {
					// localList holds the rules of every source, so a local rule is marked DEL
					// only when no cloud rule has its path key and at least one cloud rule shares
					// its source info. Example: local "/a" from A, while A's archive lists only
					// "/b", is deleted; rules of sources absent from this archive stay.
					return Stream.of(cloudList).filter((cloud) -> {
						return pathKey(cloud).equals(pathKey(local));
					}).count() <= 0L && Stream.of(cloudList).filter((cloud) -> {
						return cloud.getSource().getInfo().equals(local.getSource().getInfo());
					}).count() > 0L;
				})
				.map((local) -> {
					return new CloudLocalPair(null, local);
				})
				.collect(Collectors.toMap((item) -> item, (i) -> {
					return DiffResult.DEL;
				})));

		List<Rule> toDelete = Stream.of(toCheck)
				.filter((item) -> {
					return item.getValue() == DiffResult.DEL;
				})
				.map((item) -> {
					return item.getKey().getLocal();
				})
				.collect(Collectors.toList());
		listener.onMessage("Deleting " + toDelete.size(), 0);
		// Deletions run before inserts and updates.
		DirDatabase.getInstance().getRuleDao().deleteRules(toDelete.toArray(new Rule[]{}));

		// add
		List<Rule> toAdd = Stream.of(toCheck)
				.filter((item) -> {
					return item.getValue() == DiffResult.ADD;
				})
				.map((item) -> {
					return item.getKey().getCloud();
				})
				.collect(Collectors.toList());
		listener.onMessage("Inserting " + toAdd.size(), 0);
		// Added rules are inserted as the parsed cloud objects themselves.
		DirDatabase.getInstance().getRuleDao().insertRules(toAdd.toArray(new Rule[]{}));

		// mod
		List<Rule> toMod = Stream.of(toCheck)
				.filter((item) -> {
					return item.getValue() == DiffResult.NON_EQUAL;
				})
				.map((item) -> {
					// modify
					Rule local = item.getKey().getLocal();
					Rule cloud = item.getKey().getCloud();

					// update local
					local.setTitle(cloud.getTitle());
					local.setPackages(cloud.getPackages());
					local.setAuthors(cloud.getAuthors());
					local.setMode(cloud.getMode());
					local.setNeedUninstall(cloud.isNeedUninstall());
					local.setCarefullyClean(cloud.isCarefullyClean());
					local.setCarefullyReplace(cloud.isCarefullyReplace());
					local.setDir(cloud.getDir());
					local.setEnableStatus(cloud.getEnableStatus());
					local.setFile(cloud.isFile());
					return local;
				})
				.collect(Collectors.toList());
		listener.onMessage("Updating " + toMod.size(), 0);
		RuleManager.updateRules(toMod.toArray(new Rule[]{}));
	}

	private File saveArchive(ResponseBody body) {
		InputStream is = null;
		OutputStream os = null;

		try {
			// A random UUID in the name keeps each downloaded archive in its own cache file.
			File targetFile = new File(Dir.getContext().getCacheDir().getAbsolutePath() + "/archive-" + UUID.randomUUID().toString());

			byte[] buffer = new byte[4096];

			try {
				is = body.byteStream();
				os = new FileOutputStream(targetFile);

				// Copies the body in 4 KB chunks until read returns -1 at end of stream.
				while (true) {
					int read = is.read(buffer);
					if (read == -1) {
						break;
					}
					os.write(buffer, 0, read);
				}

				os.flush();
				return targetFile;
			} finally {
				// a failing close is handled like any other write failure
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		} catch (IOException e) {
			// Any IOException, including one from the streams' close calls, yields null, which the
			// caller reports as a failed zip save.
			logger.e("saveFile()", e);
			return null;
		}
	}

	private String pathKey(Rule r) {
		// The preference chooses between the raw dir and the formatted dir path as the matching
		// key, so toggling it changes which local and cloud rules count as the same path.
		return Prefs.isDisablePathFormatInSync() ? r.getDir() : r.getDirPath();
	}

	public interface SyncListener {
		void onProgress(int progress);

		/**
		 * @param level 0 for info, 1 for good, 2 for warning, 3 for error
		 */
		void onMessage(CharSequence message, int level);

		void onComplete(boolean successfully);
	}
}
